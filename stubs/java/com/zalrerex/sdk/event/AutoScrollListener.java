package com.zalrerex.sdk.event;

/** Stand-in for the vendor live SDK's listener told when the chat list gains a message. */
public interface AutoScrollListener {
    void scrollToItem(int position);
}
