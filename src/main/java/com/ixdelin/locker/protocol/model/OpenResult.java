/*
 * Exposes the door state from reply byte 3 and the goods state from byte 4 of an open reply.
 */
package com.ixdelin.locker.protocol.model;

public class OpenResult extends Basic {

    public OpenResult(byte[] data) {
        super(data);
    }

    public int getDoorState(){
        return data[3];
    }

    public int getGoodsState(){
        return  data[4];
    }

}
