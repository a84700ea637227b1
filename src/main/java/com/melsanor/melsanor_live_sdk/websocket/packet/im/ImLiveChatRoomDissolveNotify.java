/*
 * The data holds only liveId, which Gson fills through the field; a value missing from the JSON
 * leaves it at 0.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.im;

import com.melsanor.melsanor_live_sdk.websocket.packet.im.base.ImLiveBaseResponse;

/**
 * 聊天室解散（cmd 11）。
 */
public class ImLiveChatRoomDissolveNotify extends ImLiveBaseResponse<ImLiveChatRoomDissolveNotify.DataBean> {
    public static class DataBean {
        private long liveId;

        public long getLiveId() { return liveId; }
    }
}
