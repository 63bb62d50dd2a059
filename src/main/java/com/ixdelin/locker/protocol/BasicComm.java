/*
 * Sends one command frame over a serial port and reads back a 7-byte reply, wrapping the bytes and
 * a status code in a Result. open must succeed first; otherwise sendCMD reports ERROR_COM_UNOPEN.
 * close releases the port and drops its streams. sendCMD writes a frame from Packet.buildPacket,
 * waits for the header byte, collects the rest of the reply and validates it with
 * Packet.checkPacket.
 */
package com.ixdelin.locker.protocol;

import android.util.Log;

import com.driver.DriverService;
import com.ixdelin.locker.protocol.model.Result;
import com.ixdelin.locker.util.NumConverUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BasicComm {

    private DriverService driverService;
    private InputStream inputStream;
    private OutputStream outputStream;

    public BasicComm() {
        driverService = new DriverService();
    }

    /**
     * Once a port is open, later calls return true without touching the given path, so only the
     * first port that opens is used.
     */
    public boolean open(String comUrl) {
        Log.i("BasicComm", "open: " + comUrl);
        boolean result = true;
        if (!driverService.isOpen()) {
            // A negative code means the port did not open; the port is configured and its streams
            // are taken only on success.
            int err = driverService.open(comUrl, 0);
            if (err < 0) {
                result = false;
            } else {
                driverService.configSerial(Packet.COM_BAUDRATE, 8, 1, 'N');
                outputStream = driverService.getOutputStream();
                inputStream = driverService.getInputStream();
            }
        }

        return result;
    }



    public void close(){
        if(driverService.isOpen()){
            driverService.relase();
            outputStream = null;
            inputStream = null;
        }
    }

    public boolean isOpen(){
        return driverService.isOpen();
    }

    /**
     * Synchronized so exchanges from concurrent callers cannot interleave on the shared streams.
     * The do-while(false) lets each failure break to the single return.
     */
    public synchronized Result<byte[]> sendCMD(byte cmd, byte addr,  int timeout){
        Result<byte[]> result = new Result<byte[]>();

        do {
            if (!driverService.isOpen()) {
                result.setResult(Packet.ERROR_COM_UNOPEN);
                break;
            }

            try{
                byte[] sendData = Packet.buildPacket(cmd, addr, (byte)0xff);
                Log.i("Send", NumConverUtil.binary2HexString(sendData, sendData.length));
                outputStream.flush();
                outputStream.write(sendData, 0, sendData.length);

                // The timeout counts only the 50 ms sleeps, not time spent in reads. With timeout
                // 1000, the header wait gives up on the 21st sleep, when the total reaches 1050.
                int totalTimeoutMs = 0;
                byte[] recvData = new byte[32];
                byte[] readBytes = new byte[1];
                int dataSize = 0;
                while (true) {
                    try {
                        Thread.sleep(50);
                        totalTimeoutMs += 50;
                        if (totalTimeoutMs > timeout) {
                            result.setResult(Packet.ERROR_COM_TIMEOUT);
                            Log.i("Recv", "timeout");
                            return result;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Bytes before the header are read one at a time and dropped, so stale data
                    // left in the port is skipped.
                    if (inputStream.read(readBytes, 0, 1) > 0) {
                        if (readBytes[0] == Packet.PACKET_HEADER) {
                            break;
                        }
                    }
                }
                recvData[dataSize++] = readBytes[0];
                // A reply is 7 bytes with its header and may arrive in pieces, so reads go on until
                // all 7 are in or the timeout has passed. dataSize counts the header too.
                while (dataSize < 7 && totalTimeoutMs <= timeout) {
                    int read = inputStream.read(recvData, dataSize, 7 - dataSize);
                    if (read > 0) {
                        dataSize += read;
                        continue;
                    }
                    try {
                        Thread.sleep(50);
                        totalTimeoutMs += 50;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Only the header arrived before the timeout. A reply that is cut short but longer
                // than one byte still goes to checkPacket.
                if (dataSize <= 1) {
                    result.setResult(Packet.ERROR_COM_READ);
                } else {
                    Log.i("Recv", NumConverUtil.binary2HexString(recvData, dataSize));
                    if (Packet.checkPacket(recvData, dataSize)) {
                        result.setResult(Packet.SUCCESS);
                        // The 32-byte buffer is stored as it is; only the first dataSize bytes
                        // hold reply data.
                        result.setT(recvData);
                    } else {
                        result.setResult(Packet.ERROR_PACKET_CHECK);
                    }
                }
            } catch (IOException e){
                e.printStackTrace();
                result.setResult(Packet.ERROR_COM_EXCEPTION);
                break;
            }
        }while(false);

        return result;
    }
	
}
