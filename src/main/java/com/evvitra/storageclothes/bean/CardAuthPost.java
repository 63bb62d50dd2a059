package com.evvitra.storageclothes.bean;

import android.content.Context;

import com.evvitra.storageclothes.ImeiUtil;

/**
 * Body of the card check; method names the call, since every call goes to the same URL.
 */
public class CardAuthPost {

    private String method = "cardAuth";
    private String imei;
    private String cardNo;

    public CardAuthPost(Context context) {
        imei = ImeiUtil.getImei();
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

}
