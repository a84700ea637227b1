/*
 * Only onPrepared and onCompletion receive the player; the rendering, buffering and video-type
 * callbacks do not.
 */
package com.melsanor.melsanor_live_sdk.listener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 播放器状态：准备完成、首帧、缓冲开始/结束、视频类型切换、播放完成。
 */
public interface PlayerListener {
    void onPrepared(IMediaPlayer mp);

    void onVideoRenderingStart();

    void onVideoBufferingStart();

    void onVideoBufferingEnd();

    void onVideoTypeChange(int videoType);

    void onCompletion(IMediaPlayer mp);
}
