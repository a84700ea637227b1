package com.zalrerex.sdk.module;

/** Stand-in for the vendor live SDK's chat message (role "user", "spadmin", or a helper's role). */
public class ChatEntity {
    public String xid;
    public String nickname;
    public String role;
    public String msg;

    public ChatEntity(String xid, String nickname, String role, String msg) {
        this.xid = xid;
        this.nickname = nickname;
        this.role = role;
        this.msg = msg;
    }
}
