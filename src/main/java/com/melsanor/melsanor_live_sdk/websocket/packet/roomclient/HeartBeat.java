/*
 * Heartbeat payload built through a builder: the client sets a timestamp, and the server's reply
 * fills in the user count.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

/**
 * 心跳：客户端发送时间戳，服务端回带在线人数。
 */
public class HeartBeat {
    private long lTimestamp;
    private int iUserCount;

    public long getlTimestamp() { return lTimestamp; }
    public int getiUserCount() { return iUserCount; }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        /**
         * The builder holds a single HeartBeat, and build returns that same instance, so a
         * with-method called after build still changes the object that was already returned.
         */
        private final HeartBeat beat = new HeartBeat();

        public Builder withLTimestamp(long lTimestamp) { beat.lTimestamp = lTimestamp; return this; }
        public Builder withIUserCount(int iUserCount) { beat.iUserCount = iUserCount; return this; }
        public HeartBeat build() { return beat; }
    }
}
