package com.ixdelin.locker.util;

public class NumConverUtil {

    /**
     * The first len bytes as upper-case hex pairs separated by spaces, for the logs.
     */
    public static String binary2HexString(byte[] data, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", data[i] & 0xff));
        }
        return sb.toString();
    }

}
