/*
 * Room signal envelope: the caller parses the JSON in bytes into the class that matches eType.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

/**
 * 直播间信令：eType 为消息类型，bytes 为该类型消息的 JSON。
 */
public class ClientMsgBody {
    private int eType;
    /**
     * Despite its name, this is a String holding JSON text.
     */
    private String bytes;

    public ClientMsgBody(int eType, String bytes) {
        this.eType = eType;
        this.bytes = bytes;
    }

    public int geteType() { return eType; }
    public String getBytes() { return bytes; }
}
