package com.zalrerex.sdk.event;

/** Stand-in for the vendor live SDK's listener of replay chat history loads. */
public interface HtDispatchPlaybackMsgListener {
    void getPlaybackMsgSuccess(int position);

    void getPlaybackMsgFail(String error);
}
