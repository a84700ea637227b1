/*
 * Holds a fixed record of connectivity: whether a connection exists and its NetworkUtils type.
 * Both values are set when the event is built, so subscribers see the state at that moment, not
 * the current one.
 */
package com.tencent.liteav.demo.play.bean;

import com.blankj.utilcode.util.NetworkUtils;

/**
 * Posted on every connectivity change.
 */
public class NetworkChangeEvent {
    private final boolean connected;
    private final NetworkUtils.NetworkType networkType;

    public NetworkChangeEvent(boolean connected, NetworkUtils.NetworkType networkType) {
        this.connected = connected;
        this.networkType = networkType;
    }

    public boolean isConnected() {
        return connected;
    }

    public NetworkUtils.NetworkType getNetworkType() {
        return networkType;
    }
}
