/*
 * Receives the Room wrapper rather than the raw RoomInfo packet.
 */
package com.melsanor.melsanor_live_sdk.listener;

import com.melsanor.melsanor_live_sdk.listener.entity.Room;

/**
 * 收到房间信息。
 */
public interface OnReceiveRoomInfoListener {
    void onReceivedRoomInfo(Room room);
}
