package com.zalrerex.sdk.event;

/** Stand-in for the vendor live SDK's live-room listener. */
public interface LiveInListener {
    void onLaunch();

    void onInitFail(String info);

    void onLiveStart();

    void onLiveStop();

    void memberForceout();

    void memberKick();
}
