package com.evvitra.storageclothes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelin.locker.protocol.LockerComm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import service.ClothesService;

/**
 * The start (README): the service stand-in on this machine with the cards in stubs/cards.json,
 * service.url pointing at it, and MainActivity launched under Robolectric. Each word of
 * -Dkiosk.input is what a person does at the screen that shows: digits on the main or member
 * screen are a card at the reader (digits, then Enter); on the registration screen the word is
 * typed as the device code and sent. After each step it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskRun {

    private MainActivity main;
    private Activity screen;

    @Test
    public void run() throws Exception {
        ClothesService service = Kiosk.service();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen = main;
        show("start");
        for (String input : System.getProperty("kiosk.input", "").trim().split("\\s+")) {
            if (input.isEmpty()) {
                continue;
            }
            if (screen instanceof DeviceRegistActivity) {
                ((EditText) screen.findViewById(R.id.et_devicecode)).setText(input);
                screen.findViewById(R.id.btn_regist).performClick();
            } else {
                Kiosk.swipe(screen, input);
            }
            settle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                settle();
            } else if (screen.isFinishing()) {
                screen = main;
            }
            show(input);
        }
        service.stop();
    }

    /** Gives the service's replies 1.5 s to reach the screen. */
    private static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 1500;
        Kiosk.waitFor(() -> System.currentTimeMillis() >= end);
    }

    private void show(String step) {
        StringBuilder out = new StringBuilder("\n> " + step + "\n  screen: " + screen.getClass().getSimpleName());
        if (screen == main) {
            out.append(", background ").append(name(shadowOf(main.findViewById(R.id.rl_bg).getBackground()).getCreatedFromResId()))
                    .append(", ll_state ").append(main.findViewById(R.id.ll_state).getVisibility() == View.VISIBLE ? "visible" : "hidden");
        } else if (screen instanceof MemberActivity) {
            for (int id : new int[]{R.id.tv_devicecode, R.id.tv_name, R.id.tv_userNo, R.id.tv_sex, R.id.tv_money,
                    R.id.tv_score, R.id.tv_clean, R.id.tv_counttime}) {
                out.append("\n  ").append(name(id)).append(": ").append(((TextView) screen.findViewById(id)).getText());
            }
            for (int id : new int[]{R.id.iv_head, R.id.iv_level}) {
                ImageView image = screen.findViewById(id);
                out.append("\n  ").append(name(id)).append(": ")
                        .append(image.getDrawable() == null ? "" : name(shadowOf(image.getDrawable()).getCreatedFromResId()));
            }
            out.append("\n  locker door 1: ")
                    .append(LockerComm.getInstance().queryBox(1).getT().getDoorState() == 1 ? "open" : "shut");
        }
        if (ShadowToast.getLatestToast() != null) {
            out.append("\n  toast: ").append(ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        System.out.println(out);
    }

    private String name(int id) {
        return screen.getResources().getResourceEntryName(id);
    }

}
