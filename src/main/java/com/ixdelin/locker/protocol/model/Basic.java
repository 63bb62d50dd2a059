package com.ixdelin.locker.protocol.model;

/**
 * Holds the reply bytes, header at index 0; subclasses read their fields from data.
 */
public class Basic {

    protected byte[] data;

    public Basic(byte[] data) {
        this.data = data;
    }

}
