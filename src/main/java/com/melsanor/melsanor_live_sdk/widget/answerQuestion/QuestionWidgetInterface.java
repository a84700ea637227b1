/*
 * Answer card contract: begin and end notices drive the card, showQuestionCard toggles it, and
 * registered listeners receive submitted answers and changes in whether the card is showing.
 */
package com.melsanor.melsanor_live_sdk.widget.answerQuestion;

import android.view.ViewGroup;

import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.question.QuestionBeginNotify;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.question.QuestionEndNotify;

/**
 * 答题卡界面：随答题开始/结束通知显示，提交时回调 SubmitListener。
 */
public interface QuestionWidgetInterface {
    void onQuestionBeginNotify(QuestionBeginNotify notify);

    void onQuestionEndNotify(QuestionEndNotify notify);

    void showQuestionCard(boolean show);

    /**
     * Named add rather than set, leaving it to implementations whether several state listeners can
     * be registered.
     */
    void addOnStateListener(AnswerQuestionWidget.OnStateListener listener);

    void setAnchorView(ViewGroup anchor);

    void setSubmitListener(AnswerQuestionWidget.SubmitListener listener);
}
