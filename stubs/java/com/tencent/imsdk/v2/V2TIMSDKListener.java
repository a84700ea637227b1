/** Stand-in for Tencent IM's V2TIMSDKListener: told when the account is kicked offline or its sig expires. */
package com.tencent.imsdk.v2;

public abstract class V2TIMSDKListener {
    public void onKickedOffline() {
    }

    public void onUserSigExpired() {
    }
}
