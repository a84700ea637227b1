/*
 * Tests QDirectoryActivity for the student. Setup sets the companion's subjectId to 0, builds the
 * activity and waits for the first chapter. Rows are taken by adapter position from rv_directory,
 * and fragments are found by scanning the support fragment manager, which also holds the subject
 * dialog. The tests open a chapter into TKQuestionActivity, switch subject through the title's
 * right view, check that an empty chapter only shows a toast, and open a past paper whose page is
 * fetched from its URL.
 */
package com.melsanor.kan_dian.ui.qbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melsanor.comm_core.weight.commtitle.CommTitleView;
import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Q1: the question-bank directory lists the chapters of the first subject, opens a chapter, changes subject. */
@RunWith(RobolectricTestRunner.class)
public class Q1DirectoryTest {
    private QDirectoryActivity activity;

    @Before
    public void open() {
        AppRun.consent();
        AppRun.student();
        // subjectId lives in the companion and outlasts a test, and the subject-change test sets
        // it to 102, so it is reset before each build.
        QDirectoryActivity.Companion.setSubjectId(0);
        activity = Robolectric.buildActivity(QDirectoryActivity.class).setup().get();
        AppRun.waitUntil(() -> AppRun.texts(activity).contains("第一章 函数与极限"));
    }

    @Test
    public void chapterOpensPracticeAndSubjectChanges() {
        String texts = AppRun.texts(activity);
        assertTrue(texts, texts.contains("高等数学|"));
        // The first chapter's 1/3 count must show.
        assertTrue(texts, texts.contains("1/3题|"));
        // Row 1 is the chapter with id 302, checked below.
        row(1).performClick();
        // The start may come later, so the wait peeks and leaves the intent for
        // getNextStartedActivity to take.
        AppRun.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TKQuestionActivity.class.getName(), next.getComponent().getClassName());
        // The extra's key comes from TKQuestionActivity's companion; 0 would mean the extra is
        // missing.
        assertEquals(302, next.getIntExtra(TKQuestionActivity.Companion.getCHAPTERID(), 0));

        activity.<CommTitleView>findViewById(R.id.commtitle).getRightView().performClick();
        // Lets the subject dialog attach before it is looked up.
        AppRun.idle();
        // the dialog lists the subjects; the second one is picked
        RecyclerView subjects = dialog(QChangeSubjectDialog.class).requireView().findViewById(R.id.rv_q_change);
        subjects.getChildAt(1).performClick();
        AppRun.waitUntil(() -> AppRun.texts(activity).contains("Unit 1 语法基础"));
        // Picking the second subject sets subjectId to 102 and reloads the list with its first
        // unit.
        assertEquals(102, QDirectoryActivity.Companion.getSubjectId());
    }

    @Test
    public void emptyChapterIsNotOpened() {
        RecyclerView list = activity.findViewById(R.id.rv_directory);
        // findViewHolderForAdapterPosition returns null for rows not laid out, so row 6 is
        // scrolled into view first.
        list.scrollToPosition(6);
        AppRun.idle();
        row(6).performClick();
        // Row 6 has no questions, so it shows the uploading toast instead of starting a screen.
        assertEquals("试题正在上传中！", AppRun.toast());
    }

    @Test
    public void pastPaperOpensThePracticePage() throws Exception {
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.vp_q_directory)).setCurrentItem(1);
        // The past-paper fragment is the QDirectoryFragment whose question_type is 1.
        QDirectoryFragment past = (QDirectoryFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof QDirectoryFragment && ((QDirectoryFragment) f).question_type() == 1).findFirst().get();
        RecyclerView list = past.requireView().findViewById(R.id.rv_directory);
        // Waits for the single past paper to reach the adapter, then idles so its row is laid out
        // before the click.
        AppRun.waitUntil(() -> past.getMyAdapter().getData().size() == 1);
        AppRun.idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("2023年专升本高等数学真题", page.getStringExtra("title"));
        // \A matches only at the start of input, so next returns the whole page.
        String html = new java.util.Scanner(new java.net.URL(page.getStringExtra("url")).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html, html.contains("函数 f(x)=1/(x-1) 的定义域是？"));
    }

    /**
     * Returns the first fragment of the given type. No match fails the test.
     */
    private <T extends androidx.fragment.app.Fragment> T dialog(Class<T> type) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The view holder is null when row i is not laid out, so a caller must scroll to it first.
     */
    private View row(int i) {
        RecyclerView list = activity.findViewById(R.id.rv_directory);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }
}
