/*
 * Read-only push that opens a question, giving its sequence, the number of choices and a question
 * type code.
 */
package com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.question;

/**
 * 开始答题：选项数，qtype 2 为多选。
 */
public class QuestionBeginNotify {
    private long lSequence;
    private int optionCount;
    private int qtype;

    public long getlSequence() { return lSequence; }
    public int getOptionCount() { return optionCount; }
    public int getQtype() { return qtype; }
}
