/*
 * Registers this machine with the service under a typed device code. The button calls regist,
 * which posts the trimmed text on OkHttp's background thread. The reply becomes a message code for
 * mHandler, which shows the result on the main thread. Only respCode 0 closes the screen. Any
 * other code keeps it open with the service's respDesc, so the person can correct the code and
 * press again.
 */
package com.evvitra.storageclothes;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened by MainActivity when the service does not know this machine: the device code typed here
 * is sent with OkHttpUtils.postDeviceReg, and once it is taken the screen closes so the next card
 * goes through.
 */
public class DeviceRegistActivity extends Activity {

    private EditText et_deviceCode;
    /**
     * Set only right before message 3 is sent, so the handler shows the respDesc of the latest
     * refused reply.
     */
    private String errMsg;

    /**
     * Message codes: 0 registered, 3 shows errMsg, -1 shows a network error.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Toast.makeText(DeviceRegistActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                finish();
            } else if (msg.what == 3) {
                Toast.makeText(DeviceRegistActivity.this, errMsg, Toast.LENGTH_LONG).show();
            } else if (msg.what == -1) {
                Toast.makeText(DeviceRegistActivity.this, "网络出错，请稍后重试", Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_regist);
        et_deviceCode = findViewById(R.id.et_devicecode);
        findViewById(R.id.btn_regist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regist();
            }
        });
    }

    public void regist() {
        // An empty field is still sent, and the service decides; the tests expect its respDesc
        // "device code is empty" back as a toast.
        String deviceCode = et_deviceCode.getText().toString().trim();
        OkHttpUtils.postDeviceReg(DeviceRegistActivity.this, deviceCode).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors and timeouts arrive here on OkHttp's thread, so the toast has
                // to go through mHandler rather than be shown directly.
                mHandler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                try {
                    JSONObject jo = new JSONObject(body);
                    // getInt throws JSONException when respCode is missing or not a number. That
                    // lands in the catch and shows as a network error, the same as a body that
                    // isn't JSON.
                    if (jo.getInt("respCode") == 0) {
                        mHandler.sendEmptyMessage(0);
                    } else {
                        errMsg = jo.getString("respDesc");
                        mHandler.sendEmptyMessage(3);
                    }
                } catch (JSONException mE) {
                    mE.printStackTrace();
                    mHandler.sendEmptyMessage(-1);
                }
            }
        });
    }

}
