package com.zalrerex.sdk.module;

import java.util.List;

/** Stand-in for the vendor live SDK's room, as the vendor host answers it for a token. */
public class RoomInfo {
    public String title;
    public String url;
    public User user;
    public List<ChatEntity> chat;

    public static class User {
        public String xid;
        public String nickname;
    }
}
