/*
 * Names the three ways a session can play: live, playback and offline.
 */
package com.melsanor.melsanor_live_sdk.channel;

/**
 * 播放类型：直播、回放、离线。
 */
public enum PlayType {
    LIVE,
    PLAYBACK,
    OFFLINE
}
