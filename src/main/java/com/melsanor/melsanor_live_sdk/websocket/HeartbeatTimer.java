/*
 * Runs a heartbeat loop on the main thread. Each tick raises a missed counter and calls
 * onHeartbeat, and any of the three response methods resets the counter to zero. A tick that finds
 * three beats unanswered stops the timer and calls onHeartbeatTimeout instead of beating again.
 */
package com.melsanor.melsanor_live_sdk.websocket;

import android.os.Handler;
import android.os.Looper;

/**
 * 心跳定时器：start 后每隔 interval 秒回调 onHeartbeat；连续 3 次未收到应答则回调 onHeartbeatTimeout 并停止。
 */
public class HeartbeatTimer {
    /**
     * With a 5 s interval and no replies, beats go out at 0, 5 and 10 s, and the timeout fires at
     * 15 s.
     */
    private static final int MAX_MISSED = 3;

    public interface HeartbeatListener {
        void onHeartbeat();

        void onHeartbeatTimeout();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private HeartbeatListener listener;
    private long intervalMillis;
    private int missed;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Ignores a tick that still runs after stop or release.
            if (!running || listener == null) {
                return;
            }
            if (missed >= MAX_MISSED) {
                // stop runs before the callback, so a listener that calls start from
                // onHeartbeatTimeout begins with a fresh count.
                stop();
                listener.onHeartbeatTimeout();
                return;
            }
            missed++;
            listener.onHeartbeat();
            handler.postDelayed(this, intervalMillis);
        }
    };

    public HeartbeatTimer(HeartbeatListener listener, long intervalSeconds) {
        this.listener = listener;
        this.intervalMillis = intervalSeconds * 1000L;
    }

    public void start() {
        // stop removes any pending tick and zeroes missed first, so repeated start calls never run
        // two loops.
        stop();
        running = true;
        handler.post(tick);
    }

    public void stop() {
        running = false;
        missed = 0;
        handler.removeCallbacks(tick);
    }

    public void release() {
        stop();
        listener = null;
    }

    public void setInterval(long intervalSeconds) {
        // The new interval applies from the next tick that is posted; a tick already queued keeps
        // its old delay.
        intervalMillis = intervalSeconds * 1000L;
    }

    /** 收到服务端心跳应答 */
    public void onHeartbeatResponse() {
        missed = 0;
    }

    public void onHeartBeatReceived() {
        onHeartbeatResponse();
    }

    public void onHeartbeatAck() {
        onHeartbeatResponse();
    }
}
