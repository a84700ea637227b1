package com.tencent.liteav.demo.play.bean;

/**
 * The extension of a live-class IM message: the command ("text" for a chat line, "END", "FORBID",
 * "UNFORBID"), the sender and, for mute notices, the muted user.
 */
public class ExtBean {
    private String cmd = "text";
    private String nickname;
    private String userAvatar;
    private String userType;
    private String forbidId;
    private String forbidName;

    public ExtBean() {
    }

    public ExtBean(String nickname, String userAvatar) {
        this.nickname = nickname;
        this.userAvatar = userAvatar;
    }

    public String getCmd() {
        return cmd;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserType() {
        return userType;
    }

    public String getForbidId() {
        return forbidId;
    }

    public String getForbidName() {
        return forbidName;
    }
}
