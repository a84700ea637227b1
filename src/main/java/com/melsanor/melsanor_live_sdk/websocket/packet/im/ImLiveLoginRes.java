/*
 * Holds the IM login reply: the user's portrait, a userToken and a list of recent messages.
 * Portraits on the reply and on each message have setters, so callers can replace them after
 * parsing.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.im;

import com.melsanor.melsanor_live_sdk.websocket.packet.im.base.ImLiveBaseResponse;

import java.util.List;

/**
 * IM 登录响应（cmd 2）：本人头像、之后请求使用的 userToken 与最近的聊天记录。
 */
public class ImLiveLoginRes extends ImLiveBaseResponse<ImLiveLoginRes.DataBean> {
    public static class DataBean {
        private String userToken;
        private String portrait;
        private List<MessageDataBean> messageData;

        public String getUserToken() { return userToken; }
        public String getPortrait() { return portrait; }
        public void setPortrait(String portrait) { this.portrait = portrait; }
        /**
         * Returns null if messageData was never filled in, because there is no empty-list default.
         */
        public List<MessageDataBean> getMessageData() { return messageData; }

        public static class MessageDataBean {
            private String portrait;

            public String getPortrait() { return portrait; }
            public void setPortrait(String portrait) { this.portrait = portrait; }
        }
    }
}
