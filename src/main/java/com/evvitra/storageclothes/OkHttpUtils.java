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
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(object));
        // The payload may carry the access token, so only its type is logged
        Log.i("SendJson","SendJson"+object.getClass().getSimpleName());
        Request request = new Request.Builder()
                .url(System.getProperty("service.url", "http://www.clothes-service.example:8080/service-interface/interface/machine/api"))
                .post(requestBody)
                .build(); //创建Request
        return okHttpClient.newCall(request);// New 一个Call对象
    }


    public static Call postCardAuth(Context context,String cardNo) {
        CardAuthPost cardAuthPost = new CardAuthPost(context);
        cardAuthPost.setCardNo(cardNo);
        return sendCall(cardAuthPost);
    }

    public static Call postDeviceReg(Context context,String deviceCode){
        DeviceReg deviceReg = new DeviceReg(context);
        deviceReg.setDeviceCode(deviceCode);
        return sendCall(deviceReg);
    }

    public static Call postCollectorHome(Context context, String accessToken) {
        CollectorHome collectorHome = new CollectorHome(context);
        collectorHome.setAccessToken(accessToken);
        return sendCall(collectorHome);
    }
}
