/*
 * Player errors pass the raw IjkPlayer what and extra codes; the video and live errors carry a
 * roomclient Error packet.
 */
package com.melsanor.melsanor_live_sdk.listener;

import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Error;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 播放器、点播服务与直播间的错误。
 */
public interface OnErrorListener {
    void onPlayError(IMediaPlayer mp, int what, int extra);

    void onVideoError(Error error);

    void onLiveError(Error error);
}
