/*
 * Each callback passes the question packet unchanged: QuestionBeginNotify when a question opens,
 * and QuestionEndNotify when it closes.
 */
package com.melsanor.melsanor_live_sdk.listener;

import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.question.QuestionBeginNotify;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.question.QuestionEndNotify;

/**
 * 答题开始、结束。
 */
public interface OnQuestionListener {
    void onQuestionBeginNotify(QuestionBeginNotify notify);

    void onQuestionEndNotify(QuestionEndNotify notify);
}
