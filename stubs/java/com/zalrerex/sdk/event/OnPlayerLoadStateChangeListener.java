package com.zalrerex.sdk.event;

/** Stand-in for the vendor live SDK's buffering listener (MediaPlayer.MEDIA_INFO_BUFFERING_* codes). */
public interface OnPlayerLoadStateChangeListener {
    void onPlayerLoadStateChange(int state);
}
