/*
 * Supplies one fixed buffering timeout of 15 seconds, in milliseconds, through a static getter.
 */
package com.melsanor.melsanor_live_sdk.config;

/**
 * 超时配置：缓冲超过该时长（毫秒）未恢复则重连播放器。
 */
public class TimeoutConfig {
    private static final long BUFFERING_TIMEOUT_MS = 15 * 1000L;

    public static long getBufferingTimeout() {
        return BUFFERING_TIMEOUT_MS;
    }
}
