package com.evvitra.storageclothes.bean;

import android.content.Context;

import com.evvitra.storageclothes.ImeiUtil;

/**
 * Body of the device registration; method names the call, since every call goes to the same URL.
 */
public class DeviceReg {

    private String method = "deviceReg";
    private String imei;
    private String deviceCode;

    public DeviceReg(Context context) {
        imei = ImeiUtil.getImei();
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

}
