/*
 * Read-only trace point with integer coordinates, read through getX and getY.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

/**
 * 笔迹坐标点（0..10000）。
 */
public class Point {
    private int x;
    private int y;

    public int getX() { return x; }
    public int getY() { return y; }
}
