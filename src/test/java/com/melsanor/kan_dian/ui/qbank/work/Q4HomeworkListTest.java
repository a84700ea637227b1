/*
 * Opens QListActivity with no intent: the list id and camp flag are set on its companion first.
 * Each open waits for a known row text to appear. A row is then clicked by adapter position, and
 * the next started intent is checked for the course and paper ids handed to QuestionActivity. For
 * a course not yet begun, the test instead checks for a toast and that no activity started. Every
 * test logs in first.
 */
package com.melsanor.kan_dian.ui.qbank.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Q4: the homework lists of the camp (term 4) and of the series (2001) open a course's homework. */
@RunWith(RobolectricTestRunner.class)
public class Q4HomeworkListTest {
    @Before
    public void login() {
        AppRun.consent();
        AppRun.student();
    }

    /** As the camp's 做作业 button starts it (XunLianYingClassFragment: id = term, isXly = true). */
    private QListActivity open(boolean camp, int id, String first) {
        // These must be set before build because the activity receives no extras here. For the
        // camp, id is the term, 4.
        QListActivity.Companion.setId(id);
        QListActivity.Companion.setXly(camp);
        QListActivity activity = Robolectric.buildActivity(QListActivity.class).setup().get();
        AppRun.waitUntil(() -> AppRun.texts(activity).contains(first));
        return activity;
    }

    private static void click(Activity activity, int row) {
        RecyclerView list = activity.findViewById(R.id.rv_q_list);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        AppRun.idle();
    }

    @Test
    public void campCourseOpensItsHomework() {
        // Term 4's rows appear in order: 核心词汇 (recorded), 长难句 (replay), 翻译 (not begun).
        QListActivity activity = open(true, 4, "核心词汇（录播）");
        assertTrue(AppRun.texts(activity).contains("长难句（回放）|翻译（未开始）|"));
        // Row 0 is course 517, whose homework is paper 8001.
        click(activity, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(517, next.getIntExtra(QuestionActivity.Companion.getCOURSEID(), 0));
        assertEquals(8001, next.getIntExtra(QuestionActivity.Companion.getPAPERID(), 0));
        assertTrue(next.getBooleanExtra(QuestionActivity.Companion.getIS_XLY(), false));
    }

    @Test
    public void courseNotBegunHasNoHomeworkYet() {
        QListActivity activity = open(true, 4, "翻译（未开始）");
        // Row 2 is the course not begun, which has no homework to open.
        click(activity, 2);
        assertEquals("请先学习课程再来做作业哦！", AppRun.toast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void seriesUnitsExpandToTheirCourses() {
        QListActivity activity = open(false, 2001, "第二章 积分");
        // Row 0 is a unit. Clicking it expands its courses beneath it, which shifts the row
        // positions.
        click(activity, 0);
        AppRun.waitUntil(() -> AppRun.texts(activity).contains("第一章 极限与微分|导数的应用（回放）|"));
        // After the expansion, row 1 is the unit's first course, 导数的应用.
        click(activity, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Course 502 with paper 9001 is the homework that Q5HomeworkTest hands in.
        assertEquals(502, next.getIntExtra(QuestionActivity.Companion.getCOURSEID(), 0));
        assertEquals(9001, next.getIntExtra(QuestionActivity.Companion.getPAPERID(), 0));
    }
}
