/*
 * Adds open and query commands on top of BasicComm through one lazily created shared instance. It
 * turns a successful raw reply into an OpenResult or a QueryResult.
 */
package com.ixdelin.locker.protocol;

import com.ixdelin.locker.protocol.model.OpenResult;
import com.ixdelin.locker.protocol.model.QueryResult;
import com.ixdelin.locker.protocol.model.Result;

public class LockerComm extends  BasicComm {

    private static LockerComm lockerComm = null;

    public static synchronized LockerComm getInstance(){

        if(lockerComm==null){
            lockerComm = new LockerComm();
        }

        return  lockerComm;
    }

    /**
     * Uses the 5000 ms open timeout. The result code is always copied, but T is set only on
     * SUCCESS, so a null T marks any failure.
     */
    public Result<OpenResult> openBox(int addr){
        Result<OpenResult> result = new Result<OpenResult>();
        Result<byte[]> resultData = sendCMD(Packet.CMD_OPEN, (byte)addr, Packet.COM_TIMEOUT_OPEN);

        if(resultData.getResult()==Packet.SUCCESS){
            OpenResult openResult = new OpenResult(resultData.getT());
            result.setT(openResult);
        }

        result.setResult(resultData.getResult());

        return result;
    }

    public Result<QueryResult> queryBox(int addr){
        Result<QueryResult> result = new Result<QueryResult>();
        // Same shape as openBox, with the 1000 ms default timeout.
        Result<byte[]> resultData = sendCMD(Packet.CMD_QUERY, (byte)addr, Packet.COM_TIMEOUT_DEFAULT);

        if(resultData.getResult()==Packet.SUCCESS){
            QueryResult queryResult = new QueryResult(resultData.getT());
            result.setT(queryResult);
        }

        result.setResult(resultData.getResult());

        return result;
    }

}
