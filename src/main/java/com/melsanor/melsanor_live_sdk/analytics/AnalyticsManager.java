/*
 * Keeps one eagerly created instance that stores the elapsed-realtime clock reading taken when
 * init is called.
 */
package com.melsanor.melsanor_live_sdk.analytics;

import android.os.SystemClock;

/**
 * 统计：记录 SDK 每次进入房间的起始时间。
 */
public class AnalyticsManager {
    private static final AnalyticsManager instance = new AnalyticsManager();
    private long sessionStart;

    public static AnalyticsManager getInstance() {
        return instance;
    }

    public void init() {
        // elapsedRealtime counts from boot, including sleep, so wall-clock changes don't shift it.
        sessionStart = SystemClock.elapsedRealtime();
    }
}
