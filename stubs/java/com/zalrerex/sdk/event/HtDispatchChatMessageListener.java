package com.zalrerex.sdk.event;

import com.zalrerex.sdk.module.ChatEntity;

/** Stand-in for the vendor live SDK's listener of incoming chat messages. */
public interface HtDispatchChatMessageListener {
    void onChatMessage(ChatEntity entity);
}
