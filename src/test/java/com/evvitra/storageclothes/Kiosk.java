package com.evvitra.storageclothes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import service.ClothesService;

/**
 * Test helper: the service stand-in on this machine, the card reader, and waiting for the
 * service's replies to reach the screen.
 */
final class Kiosk {

    private Kiosk() {
    }

    /** Starts the service with the cards in stubs/cards.json and points service.url at it. */
    static ClothesService service() throws Exception {
        ClothesService service = new ClothesService(
                new String(Files.readAllBytes(Paths.get("stubs/cards.json")), StandardCharsets.UTF_8));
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
