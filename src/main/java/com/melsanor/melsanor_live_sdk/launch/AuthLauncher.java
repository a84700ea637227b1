/*
 * Runs credential authentication as a launch step: launch() hands the stored settings to a new
 * AuthClient and turns its result into callback events. On success, the token and session id are
 * wrapped in a TokenLauncher and passed to onTokenReady; on failure, the client's info string,
 * exception and code go to onLaunchFailed. cancel() clears the callback before cancelling the
 * client's requests, so any result that arrives afterward is dropped.
 */
package com.melsanor.melsanor_live_sdk.launch;

import com.melsanor.melsanor_live_sdk.AuthClient;

public class AuthLauncher implements LaunchTask {
    boolean testMode;

    String appKey;

    String account;

    String password;

    private boolean autoLogin;

    private AuthClient authClient;


    private AuthCallback callback;

    public AuthLauncher(boolean autoLogin, boolean testMode, String account, String password, String appKey, AuthCallback callback) {
        this.appKey = appKey;
        this.testMode = testMode;
        this.account = account;
        this.password = password;
        this.autoLogin = autoLogin;
        this.callback = callback;
        authClient = new AuthClient();
    }

    @Override
    public void launch() {
        authClient.authenticate(autoLogin, testMode, account, password, appKey, new AuthClient.AuthListener() {
            @Override
            public void onAuthSuccess(String token, String sessionId) {
                if (callback != null) {
                    TokenLauncher tokenLauncher = new TokenLauncher(token, sessionId);
                    callback.onTokenReady(tokenLauncher);
                }
            }

            @Override
            public void onAuthFailed(String userInfoStr, Exception e, int code) {
                if (callback != null) {
                    callback.onLaunchFailed(userInfoStr, e, code);
                }
            }
        });
    }

    @Override
    public void cancel() {
        callback = null;
        authClient.cancelRequests();
    }
}
