/*
 * Drives MainActivity under Robolectric against the local service from Kiosk.service, started
 * before each test and stopped after it. Card numbers go in through Kiosk.swipe as key presses.
 * Results are read back from the next started activity, the latest toast and the background of
 * rl_bg. Most tests first register device D-01 directly through OkHttpUtils, so a swipe gets past
 * the registration step.
 */
package com.evvitra.storageclothes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import service.ClothesService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ClothesService service;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        service = Kiosk.service();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    private int background() {
        // getCreatedFromResId gives the mipmap the background was loaded from, so the screen's
        // mode is compared by resource id.
        return shadowOf(activity.findViewById(R.id.rl_bg).getBackground()).getCreatedFromResId();
    }

    private Intent nextStarted() throws InterruptedException {
        // The started activity appears only after the service reply reaches the main looper, which
        // waitFor keeps running. peek leaves the intent in place for the get that follows.
        Kiosk.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsKioskScreen() {
        assertEquals(R.mipmap.main_background, background());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_state).getVisibility());
    }

    @Test
    public void cardOpensMemberScreen() throws Exception {
        // execute is synchronous, so registration is done before the card is swiped; close
        // releases the response.
        OkHttpUtils.postDeviceReg(activity, "D-01").execute().close();
        Kiosk.swipe(activity, "1000000001");
        Intent intent = nextStarted();
        assertEquals(MemberActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("D-01", intent.getStringExtra("DeviceCode"));
        assertTrue(intent.getStringExtra("AccessToken").length() > 0);
    }

    @Test
    public void wrongLengthSendsNothingAndUnknownCardShowsRespDesc() throws Exception {
        OkHttpUtils.postDeviceReg(activity, "D-01").execute().close();
        // Nine digits sends nothing. The null toast check, made after the valid ten-digit card has
        // opened its screen, confirms that.
        Kiosk.swipe(activity, "100000000");
        Kiosk.swipe(activity, "1000000001");
        nextStarted();
        assertNull(ShadowToast.getLatestToast());

        // A well-formed card the service doesn't know comes back with its respDesc as the toast.
        Kiosk.swipe(activity, "1999999999");
        Kiosk.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("unknown card", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unregisteredMachineRegistersThenCardGoesThrough() throws Exception {
        // No deviceReg was sent in this test, so the card check sends MainActivity to the
        // registration screen instead.
        Kiosk.swipe(activity, "1000000001");
        Intent intent = nextStarted();
        assertEquals(DeviceRegistActivity.class.getName(), intent.getComponent().getClassName());

        DeviceRegistActivity regist = Robolectric.buildActivity(DeviceRegistActivity.class, intent).setup().get();
        Button button = regist.findViewById(R.id.btn_regist);
        // With the field empty, the request still goes out and the service's refusal shows,
        // keeping the screen open.
        button.performClick();
        Kiosk.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("device code is empty", ShadowToast.getTextOfLatestToast());

        ((EditText) regist.findViewById(R.id.et_devicecode)).setText("D-07");
        button.performClick();
        // respCode 0 finishes the registration screen. MainActivity, still running, then accepts
        // the same card under the new code D-07.
        Kiosk.waitFor(regist::isFinishing);

        Kiosk.swipe(activity, "1000000001");
        intent = nextStarted();
        assertEquals(MemberActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("D-07", intent.getStringExtra("DeviceCode"));
    }

    @Test
    public void networkWatch() throws Exception {
        OkHttpUtils.postDeviceReg(activity, "D-01").execute().close();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Kept so the connected state can be restored later in this test.
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();

        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(change);
        Kiosk.waitFor(() -> background() == R.mipmap.error_background);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll_state).getVisibility());
        // Offline, the swipe must start nothing; the check for that comes after the taps below.
        Kiosk.swipe(activity, "1000000001");

        SystemClock.sleep(3000); // a kiosk's uptime is well past the 2 s window
        View bg = activity.findViewById(R.id.rl_bg);
        for (int i = 0; i < 5; i++) {
            // Five quick taps on the offline background start nothing. The sixth, 100 ms later and
            // still within the window, opens the system settings.
            bg.performClick();
        }
        assertNull(shadowOf(activity).peekNextStartedActivity());
        SystemClock.sleep(100);
        bg.performClick();
        assertEquals("android.settings.SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(cm).setActiveNetworkInfo(connected);
        activity.sendBroadcast(change);
        // Back online, the main background and the status row return, and the same card now opens
        // the member screen.
        Kiosk.waitFor(() -> background() == R.mipmap.main_background);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_state).getVisibility());
        Kiosk.swipe(activity, "1000000001");
        assertEquals(MemberActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

}
