/*
 * Read-only push of recommended goods that reuses Promote.DataBean for its items. The getter is
 * spelled getLSequence with a capital L, unlike the getlSequence getters elsewhere in the package.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

import java.util.List;

/**
 * 推荐商品通知：doRightNow 0 时按 lSequence 与播放进度对齐后展示。
 */
public class PromoteNotify {
    private int operate;
    private int doRightNow;
    private long lSequence;
    private List<Promote.DataBean> data;

    public int getOperate() { return operate; }
    public int getDoRightNow() { return doRightNow; }
    public long getLSequence() { return lSequence; }
    public List<Promote.DataBean> getData() { return data; }
}
