/*
 * Pseudo-live parameters, set once in the constructor.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient;

/**
 * 伪直播参数：观看进度与录播资源 id。
 */
public class PseudoInitParam {
    private long lWatchSequence;
    private long iResourceId;

    public PseudoInitParam(long lWatchSequence, long iResourceId) {
        this.lWatchSequence = lWatchSequence;
        this.iResourceId = iResourceId;
    }

    /**
     * Returns iResourceId; lWatchSequence has no getter.
     */
    public long getResource() { return iResourceId; }
}
