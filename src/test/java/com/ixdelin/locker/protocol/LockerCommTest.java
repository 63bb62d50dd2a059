/*
 * Tests LockerComm and Packet beneath DoorDevice. A LockerComm opened on /dev/ttyS1 talks to the
 * board DriverService plays. openBox and queryBox return Result objects whose payload holds the
 * door and goods states. Packet's frame builder and checksum check are tested on fixed bytes.
 */
package com.ixdelin.locker.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.driver.DriverService;
import com.ixdelin.locker.protocol.model.QueryResult;
import com.ixdelin.locker.protocol.model.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockerCommTest {

    @Test
    public void openBoxAndQueryBoxReadDoorAndGoods() {
        // A fresh LockerComm rather than getInstance, so this test opens and closes its own port.
        LockerComm comm = new LockerComm();
        assertTrue(comm.open("/dev/ttyS1"));
        DriverService.atLocker(7, false, true);
        QueryResult shut = comm.queryBox(7).getT();
        assertEquals(0, shut.getDoorState());
        assertEquals(1, shut.getGoodsState());
        assertEquals(1, comm.openBox(7).getT().getDoorState());
        assertEquals(1, comm.queryBox(7).getT().getDoorState());
    }

    @Test
    public void replyArrivingInPiecesIsReadWhole() {
        LockerComm comm = new LockerComm();
        comm.open("/dev/ttyS1");
        DriverService.atLocker(8, false, true);
        // The board's reply arrives split over several reads; queryBox must still join it into one
        // frame and report SUCCESS.
        DriverService.inPieces(true);
        try {
            Result<QueryResult> reply = comm.queryBox(8);
            assertEquals(Packet.SUCCESS, reply.getResult());
            assertEquals(1, reply.getT().getGoodsState());
        } finally {
            DriverService.inPieces(false);
        }
    }

    @Test
    public void closedPortAndSilentBoardGiveErrors() {
        LockerComm comm = new LockerComm();
        // Before open is called, queryBox ends with ERROR_COM_UNOPEN.
        assertEquals(Packet.ERROR_COM_UNOPEN, comm.queryBox(1).getResult());
        comm.open("/dev/ttyS1");
        // the board answers only the open and query commands
        assertEquals(Packet.ERROR_COM_TIMEOUT, comm.sendCMD((byte) 0x0c, (byte) 1, Packet.COM_TIMEOUT_DEFAULT).getResult());
        comm.close();
        assertFalse(comm.isOpen());
        assertEquals(Packet.ERROR_COM_UNOPEN, comm.openBox(1).getResult());
    }

    @Test
    public void framesAndChecksums() {
        // The frame for the open command on box 1 must match these bytes exactly.
        assertArrayEquals(new byte[]{(byte) 0xbb, 0x01, 0x0a, (byte) 0xff, 0x0a, 0x03},
                Packet.buildPacket(Packet.CMD_OPEN, (byte) 1, (byte) 0xff));
        byte[] reply = {(byte) 0xbb, 0x01, 0x0b, 0x01, 0x00, 0x0d, (byte) 0xfe};
        assertTrue(Packet.checkPacket(reply, reply.length));
        // Changing one byte of a valid reply must make checkPacket refuse it.
        reply[5] = 0x0e;
        assertFalse(Packet.checkPacket(reply, reply.length));
    }

}
