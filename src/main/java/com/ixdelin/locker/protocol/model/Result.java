package com.ixdelin.locker.protocol.model;

/**
 * A Packet result code (Packet.SUCCESS or one of its errors) and, on success, the payload.
 */
public class Result<T> {

    private int result;
    private T t;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public T getT() {
        return t;
    }

    public void setT(T t) {
        this.t = t;
    }

}
