package com.tencent.liteav.demo.play.event;

/**
 * An event of the live-class screen, told apart by eventType (36: send the content as a chat line,
 * 32: open the rating).
 */
public class EventMessage {
    public int eventType;
    private String content;

    public EventMessage() {
    }

    public EventMessage(int eventType) {
        this.eventType = eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
