package com.zalrerex.sdk.socket;

import io.socket.emitter.Emitter;

/**
 * Stand-in for the vendor live SDK's room socket: an Emitter (engine.io's, served) with no network
 * behind it. Room events ({cmd, args} JSON objects) reach the listeners through emit().
 */
public class SocketManager extends Emitter {
    private static final SocketManager INSTANCE = new SocketManager();

    public static SocketManager getInstance() {
        return INSTANCE;
    }
}
