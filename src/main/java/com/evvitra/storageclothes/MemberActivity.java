/*
 * Shows the profile of the member whose access token arrives in the launching intent, opens door
 * channel 1 once the profile loads, and closes itself after a ten-second countdown. Network
 * callbacks run off the main thread, parse JSON into mCollectorHomeRes and post an integer code to
 * mHandler, which does all view updates. The codes are -2 for network or parse errors, -1 for a
 * server error with its description, 0 for a loaded profile, 1 for a countdown tick and 4 for a
 * reload. Typing a ten-digit card number followed by Enter re-authenticates, swaps in the new
 * token and device code, reloads the profile and restarts the countdown.
 */
package com.evvitra.storageclothes;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvitra.storageclothes.bean.CollectorHomeRes;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberActivity extends BaseActivity {

    private TextView tv_userNo, tv_name, tv_sex, tv_deviceCode, tv_countTime, tv_score, tv_balance, tv_clean;
    private ImageView iv_head, iv_level;
    private String accessToken, deviceCode;
    /**
     * Read by the countdown thread and cleared in onDestroy, which is the only thing that ends
     * that thread's loop.
     */
    private boolean isRun = true;
    /**
     * Seconds left before the activity finishes; written by the countdown thread and reset to 10
     * by the handler on each successful profile load.
     */
    private int countTime = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        initView();
        initData();
        startCount();
    }

    /**
     * Runs a background loop that ticks once a second, decrementing countTime and posting code 1
     * so the label is redrawn on the main thread.
     */
    public void startCount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRun) {
                    // For example, after ten ticks from 10, the next pass sees 0 and calls
                    // finish(); the loop keeps running until onDestroy clears isRun.
                    if (countTime <= 0) {
                        finish();
                    }
                    try {
                        Thread.sleep(1000);
                        countTime--;
                    } catch (InterruptedException mE) {
                        mE.printStackTrace();
                    }
                    mHandler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the countdown loop once the activity is torn down.
        isRun = false;
    }

    @Override
    public void onInternetAble() {

    }

    @Override
    public void onInternetDisable() {
        // Losing the connection ends the session instead of leaving a stale profile on screen.
        Toast.makeText(getApplicationContext(), "网络已断开", Toast.LENGTH_LONG).show();
        finish();
    }

    public void initView() {
        tv_deviceCode = findViewById(R.id.tv_devicecode);
        tv_name = findViewById(R.id.tv_name);
        tv_userNo = findViewById(R.id.tv_userNo);
        tv_sex = findViewById(R.id.tv_sex);
        tv_balance = findViewById(R.id.tv_money);
        tv_score = findViewById(R.id.tv_score);
        iv_head = findViewById(R.id.iv_head);
        iv_level = findViewById(R.id.iv_level);
        tv_countTime = findViewById(R.id.tv_counttime);
        tv_clean = findViewById(R.id.tv_clean);
    }

    public void initData() {
        // Both extras come from the launching screen; getCollectorHome sends the token as is.
        accessToken = getIntent().getStringExtra("AccessToken");
        deviceCode = getIntent().getStringExtra("DeviceCode");
        getCollectorHome();
    }


    /**
     * Shared between the network callbacks, which fill it, and the handler, which reads it; each
     * profile response replaces it with a new instance.
     */
    private CollectorHomeRes mCollectorHomeRes = new CollectorHomeRes();

    /**
     * Must run on the main thread because it writes tv_deviceCode directly; the card flow reaches
     * it through handler code 4 for that reason.
     */
    public void getCollectorHome() {
        tv_deviceCode.setText(deviceCode);
        OkHttpUtils.postCollectorHome(MemberActivity.this, accessToken).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(-2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                Log.i("CollectorHome", "body :" + body);
                try {
                    // A new object per response keeps fields from an earlier member from showing
                    // when the new response lacks them.
                    mCollectorHomeRes = new CollectorHomeRes();
                    JSONObject jo = new JSONObject(body);
                    int respCode = jo.getInt("respCode");
                    // getString throws if respDesc is absent, so such a reply goes to the
                    // JSONException branch and shows the generic network error.
                    String respDesc = jo.getString("respDesc");
                    mCollectorHomeRes.setRespDesc(respDesc);
                    if (respCode != 0) {
                        mHandler.sendEmptyMessage(-1);
                    } else {
                        JSONObject jInfo = jo.getJSONObject("data").getJSONObject("userInfo");
                        // Each field is copied only if present; absent ones keep whatever the new
                        // CollectorHomeRes holds by default.
                        if (jInfo.has("clean"))
                            mCollectorHomeRes.setClean(jInfo.getInt("clean"));

                        if (jInfo.has("leaveMoney"))
                            mCollectorHomeRes.setLeaveMoney(jInfo.getString("leaveMoney"));

                        if (jInfo.has("level"))
                            mCollectorHomeRes.setLevel(jInfo.getInt("level"));

                        if (jInfo.has("schoolYear"))
                            mCollectorHomeRes.setSchoolYear(jInfo.getString("schoolYear"));

                        if (jInfo.has("score"))
                            mCollectorHomeRes.setScore(jInfo.getInt("score"));

                        if (jInfo.has("sex"))
                            mCollectorHomeRes.setSex(jInfo.getInt("sex"));

                        if (jInfo.has("userCode"))
                            mCollectorHomeRes.setUserCode(jInfo.getString("userCode"));

                        if (jInfo.has("userName"))
                            mCollectorHomeRes.setUserName(jInfo.getString("userName"));

                        mHandler.sendEmptyMessage(0);
                    }
                } catch (JSONException mE) {
                    mE.printStackTrace();
                    mHandler.sendEmptyMessage(-2);
                }
            }
        });
    }

    /**
     * Created during activity construction on the main thread, so it binds to the main looper and
     * its messages run on the UI thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message mMsg) {
            if (mMsg.what == -1) {
                // respDesc is set by whichever callback sent -1, either the profile request or the
                // card authorisation.
                Toast.makeText(MemberActivity.this, mCollectorHomeRes.getRespDesc(), Toast.LENGTH_LONG).show();
            } else if (mMsg.what == 0) {
                // The door opens on every successful load, including reloads after a card swipe.
                DoorDevice.getInstance().open(1);
                // A fresh load restarts the countdown, so each swipe gives the new member the full
                // ten seconds.
                countTime = 10;
                tv_name.setText(mCollectorHomeRes.getUserName() != null ? mCollectorHomeRes.getUserName() : "");
                tv_userNo.setText(mCollectorHomeRes.getUserCode() != null ? mCollectorHomeRes.getUserCode() : "");
                // A sex value of 1 selects the male label and head image; any other value,
                // including an absent field, selects the female ones.
                tv_sex.setText(mCollectorHomeRes.getSex() == 1 ? "男" : "女");
                tv_balance.setText(mCollectorHomeRes.getLeaveMoney() != null ? mCollectorHomeRes.getLeaveMoney() : "");
                tv_score.setText(mCollectorHomeRes.getScore() + "");
                iv_head.setImageResource(mCollectorHomeRes.getSex() == 1 ? R.mipmap.man : R.mipmap.woman);
                // Levels 1 to 9 pick the matching badge; 0, negative or larger values fall back to
                // the level 1 badge.
                switch (mCollectorHomeRes.getLevel()) {
                    case 1:
                        iv_level.setImageResource(R.mipmap.lv1);
                        break;
                    case 2:
                        iv_level.setImageResource(R.mipmap.lv2);
                        break;
                    case 3:
                        iv_level.setImageResource(R.mipmap.lv3);
                        break;
                    case 4:
                        iv_level.setImageResource(R.mipmap.lv4);
                        break;
                    case 5:
                        iv_level.setImageResource(R.mipmap.lv5);
                        break;
                    case 6:
                        iv_level.setImageResource(R.mipmap.lv6);
                        break;
                    case 7:
                        iv_level.setImageResource(R.mipmap.lv7);
                        break;
                    case 8:
                        iv_level.setImageResource(R.mipmap.lv8);
                        break;
                    case 9:
                        iv_level.setImageResource(R.mipmap.lv9);
                        break;
                    default:
                        iv_level.setImageResource(R.mipmap.lv1);
                        break;
                }
                tv_clean.setText(mCollectorHomeRes.getClean() + "");
            } else if (mMsg.what == 1) {
                tv_countTime.setText(countTime + "秒");
            } else if (mMsg.what == -2) {
                Toast.makeText(MemberActivity.this, "网络出错！", Toast.LENGTH_LONG).show();
            } else if (mMsg.what == 4) {
                // Reload after a successful card authorisation, which has already replaced
                // accessToken and deviceCode.
                getCollectorHome();
            }
        }
    };

    /**
     * Digits typed by a keyboard-style card reader, collected until Enter.
     */
    private StringBuilder cardCode = new StringBuilder();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
                cardCode.append("0");
                break;
            case KeyEvent.KEYCODE_1:
                cardCode.append("1");
                break;
            case KeyEvent.KEYCODE_2:
                cardCode.append("2");
                break;
            case KeyEvent.KEYCODE_3:
                cardCode.append("3");
                break;
            case KeyEvent.KEYCODE_4:
                cardCode.append("4");
                break;
            case KeyEvent.KEYCODE_5:
                cardCode.append("5");
                break;
            case KeyEvent.KEYCODE_6:
                cardCode.append("6");
                break;
            case KeyEvent.KEYCODE_7:
                cardCode.append("7");
                break;
            case KeyEvent.KEYCODE_8:
                cardCode.append("8");
                break;
            case KeyEvent.KEYCODE_9:
                cardCode.append("9");
                break;
            case KeyEvent.KEYCODE_ENTER:
                Log.i("Enter", "Enter: " + cardCode);
                // Only exactly ten digits trigger authorisation, so "0123456789" is sent while a
                // nine-digit read is dropped.
                if (cardCode.length() == 10) {
                    Call call = OkHttpUtils.postCardAuth(this, cardCode.toString());
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            mHandler.sendEmptyMessage(-2);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String body = response.body().string();
                            // The body carries the access token, so only its length is logged
                            Log.i("body", "body:" + body.length());
                            try {
                                JSONObject jo = new JSONObject(body);
                                int respCode = jo.getInt("respCode");
                                if (respCode == 0) {
                                    // The new token and device code are stored before code 4 is
                                    // posted, so the reload uses them.
                                    accessToken = jo.getJSONObject("data").getString("accessToken");
                                    deviceCode = jo.getJSONObject("data").getString("deviceCode");
                                    mHandler.sendEmptyMessage(4);
                                } else {
                                    // Written from the network thread onto the current profile
                                    // object so the -1 toast can show the server's message.
                                    mCollectorHomeRes.setRespDesc(jo.getString("respDesc"));
                                    mHandler.sendEmptyMessage(-1);
                                }
                            } catch (JSONException mE) {
                                mE.printStackTrace();
                                mHandler.sendEmptyMessage(-2);
                            }
                        }
                    });
                }
                // Cleared after every Enter, sent or not, so a bad read never carries into the
                // next card.
                cardCode.setLength(0);
                break;
        }
        // Every key, digits and Enter included, still reaches the default handling.
        return super.onKeyDown(keyCode, event);
    }

}
