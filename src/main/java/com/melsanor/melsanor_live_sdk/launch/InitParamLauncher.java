/*
 * A launch step with no network work: launch() passes the parameters given at construction
 * straight to the callback's onInitParamReady, or does nothing if the callback is null, and
 * cancel() has no effect.
 */
package com.melsanor.melsanor_live_sdk.launch;

import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlatformInitParam;

public class InitParamLauncher implements LaunchTask {
    private PlatformInitParam initParam;
    private AuthCallback callback;

    public InitParamLauncher(PlatformInitParam initParam, AuthCallback callback) {
        this.initParam = initParam;
        this.callback = callback;
    }

    @Override
    public void launch() {
        if (callback != null) {
            callback.onInitParamReady(initParam);
        }
    }

    @Override
    public void cancel() {
        /**
         * 无需实现
         */
    }
}
