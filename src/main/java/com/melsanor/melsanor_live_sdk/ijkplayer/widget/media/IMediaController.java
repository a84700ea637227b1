/*
 * Contract for a control overlay: setMediaPlayer gives it the player to drive, and setAnchorView
 * gives it the container to sit in.
 */
package com.melsanor.melsanor_live_sdk.ijkplayer.widget.media;

import android.view.ViewGroup;

import com.melsanor.melsanor_live_sdk.widget.MediaPlayerControl;

/**
 * 播放控制栏：绑定要控制的播放器，并显示在 anchor 之上。
 */
public interface IMediaController {
    void setMediaPlayer(MediaPlayerControl player);

    void setAnchorView(ViewGroup anchor);
}
