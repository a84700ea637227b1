/*
 * Answer built on the client, holding a timestamp and the chosen option key, both set once in the
 * constructor.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.question;

/**
 * 答题卡答案。
 */
public class QuestionAnswer {
    private long lTimestamp;
    private String optKey;

    public QuestionAnswer(long lTimestamp, String optKey) {
        this.lTimestamp = lTimestamp;
        this.optKey = optKey;
    }
}
