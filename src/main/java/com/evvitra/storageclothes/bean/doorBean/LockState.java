package com.evvitra.storageclothes.bean.doorBean;

/**
 * What DoorDevice.pull reports: whether the door was opened, and whether the box was emptied.
 */
public class LockState {

    private boolean success;
    private boolean empty;

    public LockState(boolean success, boolean empty) {
        this.success = success;
        this.empty = empty;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

}
