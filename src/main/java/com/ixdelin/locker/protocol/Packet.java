/*
 * Defines the frame bytes, command codes, timeouts and status codes for the serial protocol, and
 * builds and checks frames with a one-byte additive checksum.
 */
package com.ixdelin.locker.protocol;

public class Packet {

    public static final byte PACKET_HEADER = (byte)0xbb;
    public static final byte PACKET_REQUEST_END = (byte)0x03;
    public static final byte PACKET_RESPONSE_END = (byte)0xfe;

    public static final byte CMD_OPEN = 0x0a;
    public static final byte CMD_QUERY = 0x0b;

    public static final int COM_BAUDRATE = 9600;
    public static final int COM_TIMEOUT_DEFAULT = 1000;
    public static final int COM_TIMEOUT_OPEN = 5000;

    public static final int SUCCESS = 0;
    public static final int ERROR_COM_OPEN = 1001;
    public static final int ERROR_COM_READ = 1002;
    public static final int ERROR_COM_TIMEOUT = 1003;
    public static final int ERROR_COM_EXCEPTION = 1004;
    public static final int ERROR_COM_UNOPEN = 1005;
    public static final int ERROR_PACKET_CHECK = 1006;

    public static byte[] buildPacket(byte cmd, byte addr, byte data){
        byte[] packet = new byte[6];

        packet[0] = PACKET_HEADER;
        packet[1] = addr;
        packet[2] = cmd;
        packet[3] = data;

        // Sum of address, command and data, kept to its low byte. For address 1, CMD_QUERY and
        // data 0xff, 1 + 11 + (-1) = 11, so byte 4 is 0x0b.
        packet[4] = (byte)(packet[1] + packet[2] + packet[3]);
        packet[5] = PACKET_REQUEST_END;

        return packet;
    }

    public static boolean checkPacket(byte[] packet, int dataSize){
        boolean result = true;

        // Sums reply bytes 1 to 4 and compares the total with the byte before the last one, which
        // is byte 5 in a 7-byte reply.
        byte check = (byte)(packet[1] + packet[2] + packet[3] + packet[4]);

        if(check!=packet[dataSize-2]){
            result = false;
        }

        return result;
    }

}
