/*
 * Gson fills this from the IM login answer. The SerializedName annotations map the JSON keys
 * imAccount, sig and sdkAppId onto the fields, and a missing key leaves its getter returning null.
 */
package com.tencent.liteav.demo.play.bean;

import com.google.gson.annotations.SerializedName;

/**
 * IM login data, as im/kefu/sig answers it.
 */
public class IMBean {
    @SerializedName("imAccount")
    private String identifier;
    @SerializedName("sig")
    private String userSig;
    @SerializedName("sdkAppId")
    private String sdkAppID;

    public String getIdentifier() {
        return identifier;
    }

    public String getUserSig() {
        return userSig;
    }

    public String getSdkAppID() {
        return sdkAppID;
    }
}
