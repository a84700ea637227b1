/*
 * The default methods send both kinds of success to onAuthSuccess, with a TokenLauncher or a
 * PlatformInitParam as the AuthResult, and send launch failures to onAuthFailed, with the code as
 * the phase.
 */
package com.melsanor.melsanor_live_sdk.launch;

import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlatformInitParam;

/**
 * 鉴权结果回调：token 或平台参数就绪都算鉴权成功。
 */
public interface AuthCallback {
    void onAuthSuccess(AuthResult authResult);

    void onAuthFailed(String msg, Exception throwable, int phase);

    default void onTokenReady(TokenLauncher tokenLauncher) {
        onAuthSuccess(tokenLauncher);
    }

    default void onInitParamReady(PlatformInitParam initParam) {
        onAuthSuccess(initParam);
    }

    default void onLaunchFailed(String msg, Exception throwable, int code) {
        onAuthFailed(msg, throwable, code);
    }
}
