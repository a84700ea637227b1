package com.zalrerex.sdk.event;

/** Stand-in for the vendor live SDK's video-state listener. */
public interface OnVideoChangeListener {
    void onVideoStart(int currentMode);

    void onVideoStop(int currentMode);

    void onVideoModeChanging(int beforeMode, int currentMode);

    void onVideoModeChanged();

    void onCameraShow();

    void onCameraHide();
}
