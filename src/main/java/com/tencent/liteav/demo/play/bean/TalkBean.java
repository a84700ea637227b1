package com.tencent.liteav.demo.play.bean;

/**
 * A chat line shown over the player. Role 1 is a teacher, 2 this user, 3 any other.
 */
public class TalkBean {
    private int role;
    private String content;
    private String headImg;
    private String name;

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
