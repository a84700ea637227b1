package com.zalrerex.sdk.event;

/** Stand-in for the vendor live SDK's listener of the seconds watched live. */
public interface OnLiveDurationListener {
    void onTime(int seconds);
}
