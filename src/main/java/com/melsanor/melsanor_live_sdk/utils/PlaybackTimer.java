/*
 * Adds up played milliseconds across resume/pause pairs, measured with elapsedRealtime so changes
 * to the wall clock do not affect the total.
 */
package com.melsanor.melsanor_live_sdk.utils;

import android.os.SystemClock;

/**
 * 实际播放时长计时：首帧或缓冲结束时 resume，缓冲开始时 pause。
 */
public class PlaybackTimer {
    private static final PlaybackTimer instance = new PlaybackTimer();
    private long playedMillis;
    /**
     * -1 means not running; a repeated resume keeps the first start time, and a repeated pause
     * adds nothing.
     */
    private long resumedAt = -1;

    public static PlaybackTimer getInstance() {
        return instance;
    }

    public synchronized void resume() {
        if (resumedAt < 0) resumedAt = SystemClock.elapsedRealtime();
    }

    public synchronized void pause() {
        if (resumedAt >= 0) {
            playedMillis += SystemClock.elapsedRealtime() - resumedAt;
            resumedAt = -1;
        }
    }
}
