/*
 * STAND-IN: the vendor's serial-port driver is device code that can't be had here. This plain
 * simulated locker board sits behind the serial streams instead, with only the members BasicComm
 * calls. Each request frame [bb, addr, cmd, data, sum, 03] gets one reply
 * [bb, addr, cmd, door, goods, sum of bytes 1 to 4, fe]: cmd 0a opens that box's door, 0b only
 * reports. Door 1 is open, 0 shut; goods 0 is empty, 1 is something inside. A frame with a bad
 * sum or end byte gets no reply. A read with nothing waiting returns 0 at once. atLocker lets a
 * test or a run be the person at the locker; answering(false) is the board switched off, and
 * inPieces(true) makes a reply come at most 3 bytes a read, as over a slow line.
 */
package com.driver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public class DriverService {

    /** One board behind every port: box address to {door, goods}. */
    private static final Map<Integer, int[]> boxes = new HashMap<>();

    private static volatile boolean answering = true;
    private static volatile boolean inPieces;

    private boolean open;
    private final ByteArrayOutputStream request = new ByteArrayOutputStream();
    private final ArrayDeque<Byte> replies = new ArrayDeque<>();

    /** The person at the locker: the box's door is left open or shut, with goods inside or not. */
    public static synchronized void atLocker(int box, boolean doorOpen, boolean goodsInside) {
        boxes.put(box, new int[]{doorOpen ? 1 : 0, goodsInside ? 1 : 0});
    }

    public static void answering(boolean on) {
        answering = on;
    }

    public static void inPieces(boolean on) {
        inPieces = on;
    }

    private static synchronized byte[] answer(byte[] frame) {
        int[] box = boxes.computeIfAbsent(frame[1] & 0xff, k -> new int[2]);
        if (frame[2] == 0x0a) {
            box[0] = 1;
        }
        byte[] reply = {(byte) 0xbb, frame[1], frame[2], (byte) box[0], (byte) box[1], 0, (byte) 0xfe};
        reply[5] = (byte) (reply[1] + reply[2] + reply[3] + reply[4]);
        return reply;
    }

    public int open(String path, int flags) {
        open = true;
        return 0;
    }

    public boolean isOpen() {
        return open;
    }

    public void configSerial(int baudrate, int dataBits, int stopBits, char parity) {
    }

    public void relase() {
        open = false;
    }

    public OutputStream getOutputStream() {
        return new OutputStream() {
            @Override
            public void write(int b) {
                synchronized (replies) {
                    if (request.size() == 0 && (byte) b != (byte) 0xbb) {
                        return;
                    }
                    request.write(b);
                    if (request.size() == 6) {
                        byte[] f = request.toByteArray();
                        request.reset();
                        if (answering && f[5] == 0x03 && f[4] == (byte) (f[1] + f[2] + f[3])
                                && (f[2] == 0x0a || f[2] == 0x0b)) {
                            for (byte r : answer(f)) {
                                replies.add(r);
                            }
                        }
                    }
                }
            }
        };
    }

    public InputStream getInputStream() {
        return new InputStream() {
            @Override
            public int read() {
                synchronized (replies) {
                    return replies.isEmpty() ? -1 : replies.poll() & 0xff;
                }
            }

            @Override
            public int read(byte[] b, int off, int len) {
                synchronized (replies) {
                    int n = 0;
                    while (n < len && (!inPieces || n < 3) && !replies.isEmpty()) {
                        b[off + n++] = replies.poll();
                    }
                    return n;
                }
            }
        };
    }

}
