package com.evvitra.storageclothes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.function.BooleanSupplier;

import service.ClothesService;

/**
 * Test helper: the service stand-in on this machine, the card reader, and waiting for the
 * service's replies to reach the screen.
 */
final class Kiosk {

    static final String CARDS = "{"
            + "\"1000000001\": {\"userName\": \"Li Lei\", \"userCode\": \"U001\", \"sex\": 1,"
            + " \"leaveMoney\": \"12.50\", \"score\": 30, \"level\": 3, \"clean\": 4, \"schoolYear\": \"2024\"},"
            + "\"1000000002\": {\"userName\": \"Han Meimei\", \"userCode\": \"U002\", \"sex\": 2,"
            + " \"leaveMoney\": \"3.00\", \"score\": 8, \"level\": 12, \"clean\": 1}}";

    private Kiosk() {
    }

    /** Starts the service with these cards and points service.url at it. */
    static ClothesService service(String cardsJson) throws Exception {
        ClothesService service = new ClothesService(cardsJson);
        System.setProperty("service.url", service.start());
        return service;
    }

    /** The card reader: each digit as a key press, then Enter. */
    static void swipe(Activity activity, String digits) {
        for (char c : digits.toCharArray()) {
            press(activity, KeyEvent.KEYCODE_0 + (c - '0'));
        }
        press(activity, KeyEvent.KEYCODE_ENTER);
    }

    private static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Runs the main looper until done holds, for at most timeoutMs. */
    static void waitFor(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(done, 5000);
    }

}
