/*
 * Enter and leave notices both carry the same ClusterNty packet type.
 */
package com.melsanor.melsanor_live_sdk.listener;

import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.cluster.ClusterNty;

/**
 * 进入、离开集群。
 */
public interface OnClusterListener {
    void onEnterClusterNty(ClusterNty clusterNty);

    void onLeaveClusterNty(ClusterNty clusterNty);
}
