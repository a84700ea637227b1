package com.melsanor.melsanor_live_sdk.launch;

/**
 * 进入房间前的鉴权任务：launch 发起，cancel 取消；结果经 AuthCallback 返回。
 */
public interface LaunchTask {
    void launch();

    void cancel();

    default void start() {
        launch();
    }

    default void stop() {
        cancel();
    }

    /** 点播 token 失效后重新鉴权 */
    default void relaunch() {
        launch();
    }
}
