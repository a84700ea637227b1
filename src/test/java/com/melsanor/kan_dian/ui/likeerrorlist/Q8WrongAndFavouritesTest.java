/*
 * Opens LikeErrorQuestionListActivity the way the my tab does, through
 * enterLikeErrorQuestionListAct, with type 2 for favourites and 1 for wrong questions. open()
 * catches the intent from a plain host activity and builds the list from it; each test then taps a
 * row button and builds or reads what that starts. One goes on to
 * LikeErrorQuestionAnswerListActivity; the other picks a mode in answerQuestionTypeDialog and
 * loads the page that follows.
 */
package com.melsanor.kan_dian.ui.likeerrorlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Scanner;

/** Q8: the favourites (and wrong questions) by subject open the question list with its counts, and practice in the mode picked. */
@RunWith(RobolectricTestRunner.class)
public class Q8WrongAndFavouritesTest {
    @Before
    public void login() {
        AppRun.consent();
        AppRun.student();
    }

    /** As 我的收藏 / 我的错题 on the my tab start it (enterLikeErrorQuestionListAct). */
    private static LikeErrorQuestionListActivity open(int type) {
        // A bare Activity only serves as the caller; its started intent is built into the real
        // list, so the launcher's extras reach it unchanged.
        android.app.Activity my = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        LikeErrorQuestionListActivityKt.enterLikeErrorQuestionListAct(my, type);
        Intent intent = shadowOf(my).getNextStartedActivity();
        LikeErrorQuestionListActivity activity = Robolectric.buildActivity(LikeErrorQuestionListActivity.class, intent).setup().get();
        // Waits for at least one row, then idles so row holders are bound before the tests look
        // them up.
        AppRun.waitUntil(() -> ((RecyclerView) activity.findViewById(R.id.mRvLikeErrorQuestionList)).getAdapter().getItemCount() > 0);
        AppRun.idle();
        return activity;
    }

    @Test
    public void favouritesOpenTheirAnalysisList() {
        LikeErrorQuestionListActivity list = open(2);
        // Each subject row shows name, count and both buttons: 高等数学 and 大学英语, each with 共1题.
        assertTrue(AppRun.texts(list), AppRun.texts(list).contains("我的收藏|高等数学|共1题|去答题|看解析|大学英语|共1题|"));
        RecyclerView rows = list.findViewById(R.id.mRvLikeErrorQuestionList);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mTvOpenAnswer).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        LikeErrorQuestionAnswerListActivity analysis = Robolectric.buildActivity(LikeErrorQuestionAnswerListActivity.class, next).setup().get();
        // The analysis page loads later, so the test waits for 本题作答 before checking the title and
        // question type.
        AppRun.waitUntil(() -> AppRun.texts(analysis).contains("本题作答"));
        assertTrue(AppRun.texts(analysis), AppRun.texts(analysis).contains("收藏列表|判断题|本题作答"));
    }

    @Test
    public void practiceStartsInTheModePicked() throws Exception {
        LikeErrorQuestionListActivity list = open(1);
        assertTrue(AppRun.texts(list), AppRun.texts(list).contains("我的错题|高等数学|错题数："));
        RecyclerView rows = list.findViewById(R.id.mRvLikeErrorQuestionList);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mTvToAnswer).performClick();
        AppRun.idle();
        DialogFragment modes = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("answerQuestionTypeDialog");
        // Of the two mode taps, the last, mVAnswerQuestion1, is the one that counts, and the page
        // must then report 练习模式.
        modes.requireView().findViewById(R.id.mVAnswerQuestion2).performClick();
        modes.requireView().findViewById(R.id.mVAnswerQuestion1).performClick();
        modes.requireView().findViewById(R.id.mTvStartExam).performClick();
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals("错题练习", page.getStringExtra("title"));
        // The whole page is read as one token via the \A delimiter; it must name the mode and hold
        // the wrong question.
        String html = new Scanner(new URL(page.getStringExtra("url")).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html, html.contains("练习模式") && html.contains("函数 y=x² 在 x=1 处的导数为？"));
    }
}
