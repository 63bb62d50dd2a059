/*
 * Exercises DoorDevice's open, pull and push against the locker board that DriverService plays.
 * atLocker sets what the board reports for a box: door open or shut, then goods present or not.
 * later changes that half a second into a call, as the person at the door would. answering
 * switches the board's replies on and off. Each test uses its own box number.
 */
package com.evvitra.storageclothes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.driver.DriverService;
import com.evvitra.storageclothes.bean.doorBean.LockState;
import com.ixdelin.locker.protocol.LockerComm;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The person at the locker acts before the first of DoorDevice's 2 s checks. */
@RunWith(RobolectricTestRunner.class)
public class DoorDeviceTest {

    private static int door(int box) {
        // Goes through LockerComm's shared instance, the same one DoorDevice drives; 1 means open
        // and 0 means shut.
        return LockerComm.getInstance().queryBox(box).getT().getDoorState();
    }

    private static void later(Runnable person) {
        new Thread(() -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // An interrupt drops the person's action rather than running it early.
                return;
            }
            person.run();
        }).start();
    }

    private static <T> T within(int seconds, Callable<T> job) throws Exception {
        // get throws TimeoutException when the job runs past the limit, so the test fails instead
        // of hanging.
        return Executors.newSingleThreadExecutor().submit(job).get(seconds, TimeUnit.SECONDS);
    }

    private static DoorDevice.doorListener listener(List<String> heard) {
        return new DoorDevice.doorListener() {
            public void onDoorOpen() { heard.add("open"); }
            public void onDoorOpenFail() { heard.add("openFail"); }
            public void onGoodsSave() { heard.add("save"); }
            public void onGoodsNotSave() { heard.add("notSave"); }
        };
    }

    @Test
    public void openReachesTheBoard() throws Exception {
        DriverService.atLocker(1, false, false);
        DoorDevice.getInstance().open(1);
        Kiosk.waitFor(() -> door(1) == 1, 3000);
    }

    @Test
    public void pullWithNothingStoredFailsAndLeavesTheDoorShut() {
        DriverService.atLocker(2, false, false);
        assertFalse(DoorDevice.getInstance().pull(2).isSuccess());
        assertEquals(0, door(2));
    }

    @Test
    public void pullOpensTheDoorAndSeesTheBoxEmptied() {
        DriverService.atLocker(3, false, true);
        // The person takes the goods and leaves the door open, so pull sees both and reports
        // success with empty true.
        later(() -> DriverService.atLocker(3, true, false));
        LockState state = DoorDevice.getInstance().pull(3);
        assertTrue(state.isSuccess());
        assertTrue(state.isEmpty());
    }

    @Test
    public void pushHearsTheDoorOpenAndTheGoodsSaved() {
        DriverService.atLocker(4, false, false);
        // A door opened onto goods inside must produce onDoorOpen, then onGoodsSave, and nothing
        // else.
        later(() -> DriverService.atLocker(4, true, true));
        List<String> heard = new CopyOnWriteArrayList<>();
        DoorDevice.getInstance().push(4, listener(heard));
        assertEquals(List.of("open", "save"), heard);
    }

    @Test
    public void pullEndsWhenTheBoardStopsAnswering() throws Exception {
        DriverService.atLocker(5, false, true);
        DriverService.answering(false);
        try {
            // With the board silent from the start, pull has to give up as a failure within 5 s.
            assertFalse(within(5, () -> DoorDevice.getInstance().pull(5)).isSuccess());
            DriverService.answering(true);
            // The board answers at first and falls silent after half a second; pull still returns
            // success, with the goods of box 5 not taken, within 40 s.
            later(() -> DriverService.answering(false));
            LockState state = within(40, () -> DoorDevice.getInstance().pull(5));
            assertTrue(state.isSuccess());
            assertFalse(state.isEmpty());
        } finally {
            // Restores replies even when an assertion fails, since the answering switch carries
            // over to every later test.
            DriverService.answering(true);
        }
    }

    @Test
    public void pushWithTheBoardOffEndsInOpenFail() throws Exception {
        DriverService.answering(false);
        List<String> heard = new CopyOnWriteArrayList<>();
        try {
            // push with no board reply may take up to 120 s to end, and must report only
            // onDoorOpenFail.
            within(120, () -> {
                DoorDevice.getInstance().push(6, listener(heard));
                return null;
            });
        } finally {
            DriverService.answering(true);
        }
        assertEquals(List.of("openFail"), heard);
    }

}
