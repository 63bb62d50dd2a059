/*
 * Reads a card number typed as key presses and authenticates it over HTTP. On success it sends a
 * collector home request and then opens MemberActivity with the returned token and device code.
 * OkHttp callbacks run off the main thread and report back through mHandler with an int code,
 * which shows toasts, starts the second request or opens the next screen. The accessToken and
 * deviceCode fields carry values from the card reply to the later request and the Intent. When the
 * network drops, digit collection stops and the background switches to an error image that opens
 * system settings after six quick taps.
 */
package com.evvitra.storageclothes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    private RelativeLayout rl_bg;
    private LinearLayout ll_state;
    /**
     * Digits typed so far; cleared after each Enter handled while the network is up.
     */
    private StringBuilder cardCode = new StringBuilder();
    private boolean isNetworkAble =true;
    private String accessToken,deviceCode,errMsg;
    /**
     * Codes: 3 shows errMsg, -1 shows a network error, 4 starts the collector home request and 5
     * opens MemberActivity. The handler is created with the activity on the main thread, so each
     * branch runs there even when the message comes from an OkHttp callback.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 3)
            {
                Toast.makeText(MainActivity.this, errMsg, Toast.LENGTH_LONG).show();
            }else if (msg.what == -1){
                Toast.makeText(MainActivity.this, "网络出错，请稍后重试", Toast.LENGTH_LONG).show();
            }else if (msg.what == 4){
                // accessToken was set before code 4 was sent, so this request uses the token from
                // the card reply.
                getCollectorHome();
            }else if (msg.what == 5){
                Intent intent = new Intent();
                intent.setClass(MainActivity.this,MemberActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("AccessToken",accessToken);
                mBundle.putString("DeviceCode",deviceCode);
                intent.putExtras(mBundle);
                MainActivity.this.startActivity(intent);
            }
        };
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rl_bg=findViewById(R.id.rl_bg);
        ll_state=findViewById(R.id.ll_state);
    }

    @Override
    public void onInternetAble(){
        // Restores the normal background, removes the settings tap listener set by
        // onInternetDisable and lets onKeyDown collect digits again.
        rl_bg.setBackgroundResource(R.mipmap.main_background);
        rl_bg.setOnClickListener(null);
        isNetworkAble =true;
        ll_state.setVisibility(View.VISIBLE);
    }

    /**
     * On respCode 0 this posts 5 to open MemberActivity; a nonzero code shows respDesc. A network
     * failure posts -1.
     */
    public void getCollectorHome(){
         Call call = OkHttpUtils.postCollectorHome(MainActivity.this,accessToken);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                Log.i("CollectorHome","body :"+body);
                try {
                    JSONObject jo = new JSONObject(body);
                    int respCode = jo.getInt("respCode");
                    if(respCode!=0){
                        errMsg = jo.getString("respDesc");
                        mHandler.sendEmptyMessage(3);
                    }else{
                        mHandler.sendEmptyMessage(5);
                    }
                } catch (JSONException mE) {
                    mE.printStackTrace();
                    mHandler.sendEmptyMessage(-2);
                }
            }
        });
    }

    @Override
    public void onInternetDisable(){
        ll_state.setVisibility(View.INVISIBLE);
        rl_bg.setBackgroundResource(R.mipmap.error_background);
        isNetworkAble =false;
        rl_bg.setOnClickListener(new View.OnClickListener() {
            // Times of the last six taps, oldest first; all start at zero.
            long[] mHints = new long[6];
            @Override
            public void onClick(View v) {
                // Shifts every time one slot left, dropping the oldest, so the new tap lands at
                // the end.
                System.arraycopy(mHints, 1, mHints, 0, mHints.length-1);
                mHints[mHints.length-1] = SystemClock.uptimeMillis();
                // mHints[0] now holds the tap five taps earlier, so this holds when six taps fall
                // within 2000 ms. For example, taps at 0, 300, 600, 900, 1200 and 1500 ms pass
                // with a gap of 1500 ms. Until six taps have been made, mHints[0] is still zero
                // and the gap is the whole uptime.
                if (SystemClock.uptimeMillis() - mHints[0] <= 2000) {
                    Intent intent=new Intent("android.settings.SETTINGS");
                    MainActivity.this.startActivity(intent);
                }
            }
        });
    }

    /**
     * Card numbers arrive as key presses. Digits collect only while the network is up, and every
     * key still goes to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isNetworkAble){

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
                Log.i("Enter","Enter: "+cardCode);
                // Only exactly 10 digits are sent. Any other length is discarded, so a short or
                // doubled entry must be typed again.
                if (cardCode.length() != 10){
                    cardCode.setLength(0);
                }else{
                    final Intent intent = new Intent();
                    // The card string is taken here, so clearing cardCode after enqueue does not
                    // change the request.
                    Call call = OkHttpUtils.postCardAuth(MainActivity.this,cardCode.toString());
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            mHandler.sendEmptyMessage(-1);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String body = response.body().string();
                            // the body carries the access token, so it is not logged
                            Log.i("body","body received");
                            try {
                                JSONObject jo = new JSONObject(body);
                                int respCode = jo.getInt("respCode");
                                // Code 3 leads to device registration without a toast. Code 0
                                // saves both values before posting 4, so the handler sees them.
                                if(respCode == 3){
                                    intent.setClass(MainActivity.this,DeviceRegistActivity.class);
                                    MainActivity.this.startActivity(intent);
                                }else if(respCode == 0){
                                    accessToken = jo.getJSONObject("data").getString("accessToken");
                                    deviceCode = jo.getJSONObject("data").getString("deviceCode");
                                    mHandler.sendEmptyMessage(4);
                                }else {
                                    errMsg = jo.getString("respDesc");
                                    mHandler.sendEmptyMessage(3);
                                }
                            } catch (JSONException mE) {
                                mE.printStackTrace();
                                // A body that is not JSON, or that lacks respCode or, for code 0,
                                // the data fields, is shown as a network error.
                                mHandler.sendEmptyMessage(-1);
                            }
                        }
                    });
                    cardCode.setLength(0);
                }
                break;
        }
        }
        return super.onKeyDown(keyCode,event);
    }




}
