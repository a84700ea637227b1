/*
 * Groups the two callback interfaces of the answer card; the class itself holds no state.
 */
package com.melsanor.melsanor_live_sdk.widget.answerQuestion;

import android.view.View;

/**
 * 答题卡的回调：提交答案（选项字母）与答题卡的显示状态。
 */
public class AnswerQuestionWidget {
    public interface SubmitListener {
        void onSubmit(View v, String answer);
    }

    public interface OnStateListener {
        void onStateChanged(boolean showing);
    }
}
