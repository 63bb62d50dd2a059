package com.evvitra.storageclothes.bean;

import android.content.Context;

import com.evvitra.storageclothes.ImeiUtil;

/**
 * Body of the member's home request; method names the call, since every call goes to the same URL.
 */
public class CollectorHome {

    private String method = "collectorHome";
    private String imei;
    private String accessToken;

    public CollectorHome(Context context) {
        imei = ImeiUtil.getImei();
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

}
