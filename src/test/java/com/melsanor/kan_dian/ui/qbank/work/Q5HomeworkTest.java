/*
 * Opens QuestionActivity for a course's homework paper and drives it with Q2PracticeTest's tap.
 * Two helpers support it: card uses the answer-card dialog to jump to a page or hand in, and
 * swipes checks whether a drag moves the page. Each test answers, hands in with tv_finish_up_job
 * or the card, and then checks the result view, the card's colours or legend, or the poster
 * intent. One test reads the graded submission back through RequestModel.
 */
package com.melsanor.kan_dian.ui.qbank.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.melsanor.SuccessCallbacks;
import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.api.RequestModel;
import com.melsanor.kan_dian.dialog.TwoBtTitleDialog;
import com.melsanor.kan_dian.entity.QuestionsEntity;
import com.melsanor.kan_dian.ui.qbank.Q2PracticeTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.subjects.PublishSubject;

/** Q5: homework answered page by page (answer card to move on), handed in, graded, shown with its answers. */
@RunWith(RobolectricTestRunner.class)
public class Q5HomeworkTest {
    @Before
    public void login() {
        AppRun.consent();
        AppRun.student();
    }

    /** As the series class page (XiLieKeClassParentAdapter) or the camp's list starts it. */
    static QuestionActivity open(int course, int paper, boolean camp) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionActivity.class)
                .putExtra("courseId", course).putExtra("paperId", paper);
        // IS_XLY is added only for camp homework, so series homework leaves it absent.
        if (camp) intent.putExtra("IS_XLY", true);
        QuestionActivity activity = Robolectric.buildActivity(QuestionActivity.class, intent).setup().get();
        // Requiring "1/" ensures every test begins on page one.
        AppRun.waitUntil(() -> AppRun.texts(activity).matches(".*1/\\d+ .*"));
        return activity;
    }

    static void card(QuestionActivity activity, int cell) {
        activity.findViewById(R.id.iv_question_card).performClick();
        AppRun.idle();
        Dialog card = ShadowDialog.getLatestDialog();
        // A negative cell presses the card's hand-in button instead of a page cell.
        if (cell < 0) {
            card.findViewById(R.id.tv_q_card_right).performClick();
        } else {
            ((RecyclerView) card.findViewById(R.id.rv_dialog_q_card)).findViewHolderForAdapterPosition(cell).itemView.performClick();
        }
        AppRun.idle();
    }

    /** A finger drags the page shown to the left; true when the page moves. */
    static boolean swipes(QuestionActivity activity) {
        RecyclerView pager = activity.findViewById(R.id.rv_question);
        // This is child 0 of the pager view itself, not of its layout manager as in tap.
        View page = pager.getChildAt(0);
        int left = page.getLeft();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 250}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_MOVE, 50}, {MotionEvent.ACTION_CANCEL, 50}}) {
            // The arguments are down time 0, event time 0, action, x, y 100 and meta state 0.
            pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], 100, 0));
        }
        return page.getLeft() != left;
    }

    @Test
    public void seriesHomeworkIsHandedInAndGraded() {
        // Course 502 with paper 9001 is the series homework from Q4: single choice, then multiple
        // choice, then judge.
        QuestionActivity activity = open(502, 9001, false);
        Q2PracticeTest.tap(activity, 1);
        AppRun.waitUntil(() -> AppRun.texts(activity).contains("2/3 多选题"));
        Q2PracticeTest.tap(activity, 0);
        // Options A and C are ticked, so "AC" is the expected stored answer.
        Q2PracticeTest.tap(activity, 2);
        // The multiple-choice page does not advance by itself, so card cell 2 moves on to page 3.
        card(activity, 2);
        // while answering, the legend reads 已答 alone
        Dialog legend = ShadowDialog.getLatestDialog();
        assertEquals("已答", ((TextView) legend.findViewById(R.id.tv_right_answer)).getText().toString());
        // Before hand-in, the error and half-right legends are hidden.
        assertEquals(View.GONE, legend.findViewById(R.id.tv_legend_error).getVisibility());
        assertEquals(View.GONE, legend.findViewById(R.id.tv_legend_half).getVisibility());
        AppRun.waitUntil(() -> AppRun.texts(activity).contains("3/3 判断题"));
        Q2PracticeTest.tap(activity, 0);
        // Every page is answered, so the hand-in goes through.
        activity.findViewById(R.id.tv_finish_up_job).performClick();
        AppRun.waitUntil(() -> AppRun.texts(activity).contains("生成海报"));
        assertTrue(AppRun.texts(activity).contains("答案解析|"));
        // the first hand-in on the device opens the poster
        Intent poster = shadowOf(activity).getNextStartedActivity();
        assertEquals(QShareActivity.class.getName(), poster.getComponent().getClassName());

        QuestionsEntity[] held = new QuestionsEntity[1];
        // The arguments are false for series homework, course 502, paper 9001, series id "2001"
        // and a zero.
        new RequestModel().getPaperEnter(false, 502, 9001, "2001", 0, PublishSubject.<Lifecycle.Event>create(), new SuccessCallbacks<QuestionsEntity>() {
            @Override
            public void onSuccess(QuestionsEntity data) {
                held[0] = data;
            }
        });
        AppRun.waitUntil(() -> held[0] != null);
        assertEquals(1, held[0].getFinished());
        // The poster was started with the same submission the server graded.
        assertEquals(poster.getIntExtra("submissionId", 0), held[0].getSubmissionId());
        assertEquals("AC", held[0].getQuestionList().get(1).getMyAnswer().answer);
        assertEquals(1, held[0].getQuestionList().get(1).getMyAnswer().isCorrect);
        assertEquals(0, held[0].getQuestionList().get(2).getMyAnswer().isCorrect);
    }

    @Test
    public void wrongTickMarksTheQuestionWrong() {
        // the only question is multiple choice, answer AC: B (wrong) and C (right) ticked
        QuestionActivity activity = open(504, 9003, false);
        // The single question's correct answer is AC. The test ticks B (wrong) and then C (right).
        Q2PracticeTest.tap(activity, 1);
        Q2PracticeTest.tap(activity, 2);
        activity.findViewById(R.id.tv_finish_up_job).performClick();
        AppRun.waitUntil(() -> AppRun.texts(activity).contains("生成海报"));
        card(activity, 0);
        TextView cell = ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_dialog_q_card)).getChildAt(0).findViewById(R.id.tv_item_q_num);
        // One wrong tick is enough to colour the cell cl_FB6965, even though C was right.
        assertEquals(activity.getColor(R.color.cl_FB6965), cell.getCurrentTextColor());
    }

    @Test
    public void redoStartsAtTheFirstQuestionWithoutSwiping() {
        // Paper 9002 has two pages. While it is being answered, a drag does not move the page.
        QuestionActivity activity = open(518, 9002, false);
        assertFalse(swipes(activity));
        Q2PracticeTest.tap(activity, 1);
        AppRun.waitUntil(() -> AppRun.texts(activity).contains("2/2 判断题"));
        Q2PracticeTest.tap(activity, 1);
        activity.findViewById(R.id.tv_finish_up_job).performClick();
        AppRun.waitUntil(() -> AppRun.texts(activity).contains("重新答题"));
        // After hand-in, the card's cell 1 reopens page 2 in result mode.
        card(activity, 1);
        assertTrue(AppRun.texts(activity).contains("2/2 判断题"));
        activity.findViewById(R.id.tv_replay).performClick();
        AppRun.idle();
        TwoBtTitleDialog confirm = (TwoBtTitleDialog) activity.getSupportFragmentManager().findFragmentByTag("replay");
        // Confirming the redo dialog's right button leaves result mode.
        AppRun.tap(confirm.requireView().findViewById(R.id.tv_right));
        // showResult turns false once answering mode is back.
        AppRun.waitUntil(() -> !activity.getShowResult());
        assertTrue(AppRun.texts(activity), AppRun.texts(activity).contains("1/2 单选题"));
        // The redo restores the no-swipe rule as well as page one.
        assertFalse(swipes(activity));
    }

    @Test
    public void unansweredHomeworkIsNotHandedIn() {
        // Camp homework 507 with paper 8002 has four pages.
        QuestionActivity activity = open(507, 8002, true);
        Q2PracticeTest.tap(activity, 0);
        // Hand-in is tried from the card while three pages are still unanswered.
        card(activity, -1);
        assertEquals("有未答题目,请查看答题卡完成全部题目后提交", AppRun.toast());
        // The hand-in is refused, and the screen stays on page 2, where the single-choice tap had
        // moved it.
        assertTrue(AppRun.texts(activity).contains("2/4"));
    }
}
