package com.melsanor.kan_dian.ui.live

import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * What the players tell their host activity: a floating icon tapped (0 deposit, 1 activity page),
 * play finished, the play position for the course log (ms), full screen on or off.
 */
interface VideoPlayListener {
    fun onDragViewClick(i: Int)

    fun onCompletion(iMediaPlayer: IMediaPlayer)

    fun upLoadLog(playPosition: Long)

    fun change(isFullScreen: Boolean)
}
