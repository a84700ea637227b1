package com.zalrerex.sdk.event;

/** Stand-in for the vendor live SDK's play-time listener (seconds). */
public interface OnUpdatePlayTimeListener {
    void onUpdatePlayTime(int playTime);
}
