/*
 * Read-only push that closes the current question, carrying only its sequence.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.question;

/**
 * 结束答题。
 */
public class QuestionEndNotify {
    private long lSequence;

    public long getlSequence() { return lSequence; }
}
