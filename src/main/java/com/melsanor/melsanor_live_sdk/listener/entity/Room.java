/*
 * Copies the room id and status out of a RoomInfo packet when it is built; since both are
 * primitive finals, later changes to the packet don't reach it.
 */
package com.melsanor.melsanor_live_sdk.listener.entity;

import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.RoomInfo;

/**
 * 对外提供的房间信息：房间 id 与状态。
 */
public class Room {
    private final long roomId;
    private final int status;

    public Room(RoomInfo roomInfo) {
        roomId = roomInfo.getiRoomId();
        status = roomInfo.getiStatus();
    }

    public long getRoomId() { return roomId; }
    public int getStatus() { return status; }
}
