/*
 * Batch of signals keyed by course time; each key maps to an array because several signals can
 * share one millisecond.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.videoclient;

import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.ClientMsgBody;

import java.util.Map;

/**
 * 增量信令：课程时间戳（毫秒）到该时刻信令的映射。
 */
public class VideoBatchRes extends BaseVideoHttpRes {
    private Map<Long, ClientMsgBody[]> sequenceMap;

    public Map<Long, ClientMsgBody[]> getSequenceMap() { return sequenceMap; }
}
