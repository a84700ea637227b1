package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.cluster;

/**
 * 进入或离开集群（分组）通知。
 */
public class ClusterNty {
}
