/*
 * Player contract used by a control bar. Position, duration and seekTo share the millisecond unit,
 * and int caps them at 2147483647 ms, about 24.8 days.
 */
package com.melsanor.melsanor_live_sdk.widget;

/**
 * 播放控制（供播放控制栏调用）：时间单位为毫秒，网速为字节/秒。
 */
public interface MediaPlayerControl {
    void start();

    void pause();

    int getDuration();

    int getCurrentPosition();

    void seekTo(int millis);

    boolean isPlaying();

    int getBufferPercentage();

    long getTcpSpeed();

    String getTcpSpeedText();

    void setSpeed(float speed);
}
