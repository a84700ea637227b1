/*
 * Holds the HTTP reply that lists past live chat messages. result and reason sit beside the list,
 * so a reply with a non-zero result may leave message_list null. Each record keeps the sender,
 * text, portrait, identity and timestamp.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.im;

import java.util.List;

/**
 * 直播历史消息（/h/get_live_message_history）：result 0 成功，否则 reason。
 */
public class PullVideoMsgRecord {
    private int result;
    private String reason;
    /**
     * Named in snake_case, unlike the rest of the package; if parsing maps keys by field name,
     * renaming these fields would break it.
     */
    private List<MessageRecord> message_list;

    public int getResult() { return result; }
    public String getReason() { return reason; }
    public List<MessageRecord> getMessage_list() { return message_list; }

    public static class MessageRecord {
        private String user_name;
        private String message_content;
        private String user_portrait;
        private int user_identity;
        private long message_ts;

        public String getUser_name() { return user_name; }
        public String getMessage_content() { return message_content; }
        public String getUser_portrait() { return user_portrait; }
        /**
         * Only the portrait has a setter, which lets callers swap in another image url after
         * parsing.
         */
        public void setUser_portrait(String user_portrait) { this.user_portrait = user_portrait; }
        public int getUser_identity() { return user_identity; }
        public long getMessage_ts() { return message_ts; }
    }
}
