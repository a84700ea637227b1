/*
 * Contract for a video render surface that exposes the Android view drawing it.
 */
package com.melsanor.melsanor_live_sdk.ijkplayer.widget.media;

import android.view.View;

/**
 * 视频画面的渲染视图。
 */
public interface IRenderView {
    View getView();
}
