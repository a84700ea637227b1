/*
 * Subclasses supply onReconnect, and callers call schedule after each failure. Each schedule
 * replaces any pending attempt with a single delayed one and doubles the next delay. All timing
 * runs on the main looper.
 */
package com.melsanor.melsanor_live_sdk.websocket;

import android.os.Handler;
import android.os.Looper;

/**
 * 断线重连：schedule 按 1、2、4……最长 30 秒退避后回调 onReconnect；cancel 取消并复位退避，stop 之后不再重连。
 */
public abstract class ReconnectListener {
    private static final long FIRST_DELAY_MS = 1000;
    /**
     * Doubling from 16 s would reach 32 s, so the sixth and later attempts wait exactly 30 s.
     */
    private static final long MAX_DELAY_MS = 30 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long nextDelay = FIRST_DELAY_MS;
    /**
     * Never reset to false, so after stop this instance ignores schedule for good.
     */
    private boolean stopped;

    private final Runnable reconnect = new Runnable() {
        @Override
        public void run() {
            if (!stopped) {
                onReconnect();
            }
        }
    };

    public abstract void onReconnect();

    public void schedule() {
        if (stopped) {
            return;
        }
        // Removing first keeps at most one attempt pending, however often schedule is called.
        handler.removeCallbacks(reconnect);
        handler.postDelayed(reconnect, nextDelay);
        nextDelay = Math.min(nextDelay * 2, MAX_DELAY_MS);
    }

    public void cancel() {
        handler.removeCallbacks(reconnect);
        nextDelay = FIRST_DELAY_MS;
    }

    public void stop() {
        stopped = true;
        cancel();
    }
}
