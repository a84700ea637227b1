/*
 * Drives TKQuestionActivity under Robolectric through a paper's practice flow, then checks both
 * the screen and the attempt the server stores. open builds the activity from intent extras and
 * returns only once a page counter is shown. tap clicks one option on the page that is currently
 * laid out. attempt reads the stored attempt back through RequestModel, so each test can compare
 * the answers it tapped with what was uploaded. The @Before method logs a student in before every
 * test.
 */
package com.melsanor.kan_dian.ui.qbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.melsanor.SuccessCallbacks;
import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.api.RequestModel;
import com.melsanor.kan_dian.entity.QuestionLEntetBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.subjects.PublishSubject;

/** Q2: practice a paper: options graded, analysis shown, favourites, answer card, review mode, the guide shown once. */
@RunWith(RobolectricTestRunner.class)
public class Q2PracticeTest {
    @Before
    public void login() {
        AppRun.consent();
        AppRun.student();
    }

    /**
     * Subject 101 is fixed, and paper travels as CHAPTERID. The tests pass resultPos 0 to open
     * review mode and -1 otherwise, and isNew 1 for a fresh attempt.
     */
    public static TKQuestionActivity open(int type, int paper, int isNew, int resultPos) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TKQuestionActivity.class)
                .putExtra("QUESTIONTYPE", type).putExtra("SUBJECTID", 101).putExtra("CHAPTERID", paper)
                .putExtra("Q_ISNEW", isNew).putExtra("Q_RESULE_POS", resultPos);
        TKQuestionActivity activity = Robolectric.buildActivity(TKQuestionActivity.class, intent).setup().get();
        // The regex needs a digit, a slash, more digits and a space anywhere in the joined texts.
        // For example "1/4 单选题" matches, so the first question's header is already bound when open
        // returns.
        AppRun.waitUntil(() -> AppRun.texts(activity).matches(".*\\d/\\d+ .*"));
        return activity;
    }

    /** Taps option i (A = 0) of the page shown. */
    public static void tap(Activity activity, int i) {
        RecyclerView pager = activity.findViewById(R.id.rv_question);
        // Pending layout from an earlier page change is run first, so child 0 below is the page
        // that has settled on screen.
        AppRun.idle();
        View page = pager.getLayoutManager().getChildAt(0);
        RecyclerView options = page.findViewById(R.id.rv_question_item);
        // The option list holds one row ahead of option A, so i = 1 (B) clicks the holder at
        // adapter position 2.
        options.findViewHolderForAdapterPosition(i + 1).itemView.performClick();
        AppRun.idle();
    }

    /** The user's attempt as the server now holds it. */
    static QuestionLEntetBean attempt(int type, int paper) {
        // A one-element array lets the anonymous callback hand its result out, because a captured
        // local must be effectively final.
        QuestionLEntetBean[] got = new QuestionLEntetBean[1];
        // The two zeros are passed as they stand. The fresh PublishSubject is given as the
        // lifecycle stream and never emits here.
        new RequestModel().getEnter(type, 101, paper, 0, 0, PublishSubject.<Lifecycle.Event>create(), new SuccessCallbacks<QuestionLEntetBean>() {
            @Override
            public void onSuccess(QuestionLEntetBean data) {
                got[0] = data;
            }
        });
        // Only onSuccess sets got[0], so this returns once a success has arrived.
        AppRun.waitUntil(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void chapterAnswersAreGraded() throws InterruptedException {
        // Paper 301 (type 3) has four pages, and the first is single choice.
        TKQuestionActivity activity = open(3, 301, 1, -1);
        assertTrue(AppRun.texts(activity).contains("1/4 单选题"));
        tap(activity, 0);
        // Tapping an option on a single-choice page moves on to the next page by itself.
        AppRun.waitUntil(() -> AppRun.texts(activity).contains("2/4 多选题"));
        tap(activity, 0);
        // each tap sends the choices so far; a person's second tap comes after the first has arrived
        AppRun.waitUntil(() -> attempt(3, 301).questionList.get(1).myAnswer != null);
        tap(activity, 1);
        // The multiple-choice page has no automatic advance, so its two picks are followed by this
        // button; the wait shows that page 3 comes next.
        activity.findViewById(R.id.tv_view_answer).performClick();
        AppRun.waitUntil(() -> AppRun.texts(activity).contains("3/4 判断题"));
        tap(activity, 0);
        // AppRun.texts joins view texts with "|". Page 3's analysis therefore reads as correct B
        // followed by chosen A.
        AppRun.waitUntil(() -> AppRun.texts(activity).contains("正确答案 B|我的答案 A|"));

        // questionList is indexed from zero by page, so index 1 is page 2. A + B was stored as
        // "AB" and graded right, and A on page 3 was graded wrong.
        QuestionLEntetBean held = attempt(3, 301);
        assertEquals("A", held.questionList.get(0).myAnswer.answer);
        assertEquals("AB", held.questionList.get(1).myAnswer.answer);
        assertEquals(1, held.questionList.get(1).myAnswer.isCorrect);
        assertEquals(0, held.questionList.get(2).myAnswer.isCorrect);

        // the page shown is put into (or taken off) the favourites, and back
        int favourite = held.questionList.get(2).isFavorite;
        activity.findViewById(R.id.mTvIsLive).performClick();
        // The adapter's copy changes first; only then is the server checked to hold the same
        // value.
        AppRun.waitUntil(() -> activity.getQuestionAdapter().getData().get(2).isFavorite != favourite);
        assertEquals(1 - favourite, attempt(3, 301).questionList.get(2).isFavorite);
        Thread.sleep(500); // the next tap comes after the click throttle (500 ms)
        activity.findViewById(R.id.mTvIsLive).performClick();
        AppRun.waitUntil(() -> activity.getQuestionAdapter().getData().get(2).isFavorite == favourite);
        assertEquals(favourite, attempt(3, 301).questionList.get(2).isFavorite);
    }

    @Test
    public void changedSingleAnswerIsSentAlone() {
        // Paper 331 (type 2) has five pages.
        TKQuestionActivity activity = open(2, 331, 1, -1);
        // page 2 is a judge question; answered A, then back through the answer card and changed to B
        activity.scrollToP(1);
        tap(activity, 0);
        AppRun.waitUntil(() -> AppRun.texts(activity).contains("3/5"));
        activity.findViewById(R.id.iv_question_card).performClick();
        AppRun.idle();
        Dialog card = ShadowDialog.getLatestDialog();
        RecyclerView cells = card.findViewById(R.id.rv_dialog_q_card);
        // Card cells are indexed from zero by page, so cell 1 returns to page 2.
        cells.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppRun.waitUntil(() -> AppRun.texts(activity).contains("2/5"));
        tap(activity, 1);
        // The wait ends only once the server holds "B" alone, which proves that the change
        // replaced A rather than adding to it.
        AppRun.waitUntil(() -> "B".equals(attempt(2, 331).questionList.get(1).myAnswer.answer));
    }

    @Test
    public void oneQuestionPaperCanBeHandedIn() {
        // Paper 332 holds a single question.
        TKQuestionActivity activity = open(2, 332, 1, -1);
        String texts = AppRun.texts(activity);
        // On failure the message prints every text. The lone page must show both its 1/1 counter
        // and the 交卷 button.
        assertTrue(texts, texts.contains("1/1 单选题|") && texts.contains("|交卷|"));
    }

    @Test
    public void reviewModeShowsEveryAnswerAndTheGuideOnce() {
        // Opening paper 302 with isNew 0 and no result position shows the swipe guide.
        TKQuestionActivity first = open(3, 302, 0, -1);
        assertTrue(AppRun.texts(first).contains("左右滑动切换题目"));
        // Reopening the same paper at result position 0 enters review mode. The guide has already
        // been shown once, so it does not appear again.
        TKQuestionActivity review = open(3, 302, 0, 0);
        String texts = AppRun.texts(review);
        assertFalse(texts, texts.contains("左右滑动切换题目"));
        // In review mode the analysis header comes just before the page counter.
        assertTrue(texts, texts.contains("答案解析|1/3 单选题|"));
        AppRun.waitUntil(() -> AppRun.texts(review).contains("正确答案 B|我的答案 A|"));
        // Every answer is already on show, so the view-answer button is hidden.
        assertFalse(review.findViewById(R.id.tv_view_answer).isShown());
    }
}
