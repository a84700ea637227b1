package com.zalrerex.sdk.event;

/** Stand-in for the vendor live SDK's replay init listener. */
public interface PlaybackListener {
    void initSuccess();

    void onInitFail(String info);
}
