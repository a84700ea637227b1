/** Stand-in for TUIKit's IMEventListener: told when the account is kicked offline or its sig expires. */
package com.tencent.qcloud.tim.uikit.base;

public abstract class IMEventListener {
    public void onForceOffline() {
    }

    public void onUserSigExpired() {
    }
}
