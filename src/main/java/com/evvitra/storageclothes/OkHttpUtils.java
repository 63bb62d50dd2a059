/*
 * Builds JSON POST calls to one service endpoint for card authorisation, device registration and
 * member profile requests. Each post method wraps its arguments in a request bean built from the
 * context, and sendCall serialises it with Gson. The returned Call has not run yet; callers
 * enqueue it and parse the reply themselves.
 */
package com.evvitra.storageclothes;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.evvitra.storageclothes.bean.CardAuthPost;
import com.evvitra.storageclothes.bean.CollectorHome;
import com.evvitra.storageclothes.bean.DeviceReg;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpUtils {
    public static Call sendCall(Object object){
        // A new client per request, so calls share no connection pool or settings.
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(object));
        // The payload may carry the access token, so only its type is logged
        Log.i("SendJson","SendJson"+object.getClass().getSimpleName());
        // The endpoint is taken from the service.url system property, with a built-in default when
        // it is unset.
        Request request = new Request.Builder()
                .url(System.getProperty("service.url", "http://www.clothes-service.example:8080/service-interface/interface/machine/api"))
                .post(requestBody)
                .build(); //创建Request
        return okHttpClient.newCall(request);// New 一个Call对象
    }


    /**
     * cardNo is sent as given; MemberActivity passes only ten-digit strings.
     */
    public static Call postCardAuth(Context context,String cardNo) {
        CardAuthPost mCardAuthPost = new CardAuthPost(context);
        mCardAuthPost.setCardNo(cardNo);
        return sendCall(mCardAuthPost);
    }

    public static Call postDeviceReg(Context context,String deviceCode){
        DeviceReg mDeviceReg = new DeviceReg(context);
        mDeviceReg.setDeviceCode(deviceCode);
        return sendCall(mDeviceReg);
    }

    public static Call postCollectorHome(Context context, String mAccessToken) {
        CollectorHome mCollectorHome = new CollectorHome(context);
        mCollectorHome.setAccessToken(mAccessToken);
        return sendCall(mCollectorHome);
    }
}
