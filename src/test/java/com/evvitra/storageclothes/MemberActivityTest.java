/*
 * Tests MemberActivity with a real intent. setUp starts the local service, registers D-01 and
 * swipes card 1000000001 on MainActivity. It keeps the intent that swipe starts, which carries the
 * AccessToken and DeviceCode. Each test builds the member screen from that intent or from a
 * hand-made one. It then watches the text views, the images, the toasts, door 1 of the locker and
 * whether the screen finishes.
 */
package com.evvitra.storageclothes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.driver.DriverService;
import com.ixdelin.locker.protocol.LockerComm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import service.ClothesService;

@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest {

    private ClothesService service;
    private Intent memberIntent;

    @Before
    public void setUp() throws Exception {
        service = Kiosk.service();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        OkHttpUtils.postDeviceReg(main, "D-01").execute().close();
        Kiosk.swipe(main, "1000000001");
        Kiosk.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        memberIntent = shadowOf(main).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    private MemberActivity member(Intent intent) {
        return Robolectric.buildActivity(MemberActivity.class, intent).setup().get();
    }

    private static String text(MemberActivity member, int id) {
        return ((TextView) member.findViewById(id)).getText().toString();
    }

    private static int image(MemberActivity member, int id) {
        return shadowOf(((ImageView) member.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void memberScreenShowsHomeOpensDoorAndCloses() throws Exception {
        // Door 1 starts shut, so the later wait on it can pass only if opening the member screen
        // sends the open command.
        DriverService.atLocker(1, false, false);
        MemberActivity member = member(memberIntent);
        Kiosk.waitFor(() -> text(member, R.id.tv_name).equals("Li Lei"));
        assertEquals("D-01", text(member, R.id.tv_devicecode));
        assertEquals("U001", text(member, R.id.tv_userNo));
        assertEquals("男", text(member, R.id.tv_sex));
        assertEquals("12.50", text(member, R.id.tv_money));
        assertEquals("30", text(member, R.id.tv_score));
        assertEquals("4", text(member, R.id.tv_clean));
        assertEquals(R.mipmap.man, image(member, R.id.iv_head));
        assertEquals(R.mipmap.lv3, image(member, R.id.iv_level));
        Kiosk.waitFor(() -> LockerComm.getInstance().queryBox(1).getT().getDoorState() == 1);

        // tv_counttime must read 9秒 within 3 s, and after that the screen must finish by itself
        // within 12 s.
        Kiosk.waitFor(() -> text(member, R.id.tv_counttime).equals("9秒"), 3000);
        Kiosk.waitFor(member::isFinishing, 12000);
    }

    @Test
    public void refusedTokenShowsRespDesc() throws Exception {
        // The service refuses this token, and the home request's respDesc comes back as the toast.
        member(new Intent().putExtra("AccessToken", "forged").putExtra("DeviceCode", "D-01"));
        Kiosk.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("invalid access token", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextCardShowsThatMemberAndRefusedCardShowsRespDesc() throws Exception {
        MemberActivity member = member(memberIntent);
        Kiosk.waitFor(() -> text(member, R.id.tv_name).equals("Li Lei"));
        // A second card on the member screen replaces the shown member without leaving the screen.
        Kiosk.swipe(member, "1000000002");
        Kiosk.waitFor(() -> text(member, R.id.tv_name).equals("Han Meimei"));
        assertEquals("女", text(member, R.id.tv_sex));
        assertEquals(R.mipmap.woman, image(member, R.id.iv_head));
        assertEquals(R.mipmap.lv1, image(member, R.id.iv_level));

        Kiosk.swipe(member, "1999999999");
        Kiosk.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("unknown card", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedCardAfterFailedHomeShowsRespDesc() throws Exception {
        String url = System.getProperty("service.url");
        // Pointing service.url at localhost port 1 makes the home request fail and show the
        // network error toast. The URL is put back before the next swipe.
        System.setProperty("service.url", "http://localhost:1/");
        MemberActivity member = member(memberIntent);
        Kiosk.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("网络出错！", ShadowToast.getTextOfLatestToast());
        System.setProperty("service.url", url);
        Kiosk.swipe(member, "1999999999");
        // Waits on the text itself, because the earlier error toast stays the latest one until the
        // card reply arrives.
        Kiosk.waitFor(() -> "unknown card".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void networkLossClosesMemberScreen() throws Exception {
        MemberActivity member = member(memberIntent);
        ConnectivityManager cm = (ConnectivityManager) member.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the broadcast makes BaseActivity call onInternetDisable, which on
        // this screen closes it with a toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        member.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Kiosk.waitFor(member::isFinishing);
        assertEquals("网络已断开", ShadowToast.getTextOfLatestToast());
    }

}
