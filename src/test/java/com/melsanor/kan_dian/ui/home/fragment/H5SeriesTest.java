/*
 * Opens XiLieKeClassActivity as a student after setting S to "2001" and T to 1 on the fragment
 * companion, and waits for the chapters before each test. The main test opens a replay in
 * VideoPlayActivity, its homework in QuestionActivity and its files in DownLoadBottomDialog1;
 * another checks the toast of each lesson that cannot open; the last filters by subject through
 * HomeSkuDialog.
 */
package com.melsanor.kan_dian.ui.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.Screens;
import com.melsanor.kan_dian.dialog.HomeSkuDialog;
import com.melsanor.kan_dian.download.DownLoadBottomDialog1;
import com.melsanor.kan_dian.ui.home.activity.XiLieKeClassActivity;
import com.melsanor.kan_dian.ui.live.VideoPlayActivity;
import com.melsanor.kan_dian.ui.qbank.work.QuestionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** H5: the series class lists its chapters; a lesson opens the player, its homework and its handouts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h5000dp")
public class H5SeriesTest {
    private XiLieKeClassActivity series;
    private View root;

    @Before
    public void open() {
        AppRun.consent();
        AppRun.student();
        XiLieKeClassFragment.Companion.setS("2001");
        XiLieKeClassFragment.Companion.setT(1);
        series = Screens.open(XiLieKeClassActivity.class);
        root = series.getWindow().getDecorView();
        // Waiting for a lesson title makes sure the chapters have loaded before any tap.
        Screens.shows(root, "导数的应用（回放）");
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void H5_lessonOpensThePlayerHomeworkAndHandouts() {
        Screens.click(root, "导数的应用（回放）");
        Screens.started(VideoPlayActivity.class);
        assertEquals("502", VideoPlayActivity.Companion.getCOURSEID());
        assertEquals("2001", VideoPlayActivity.Companion.getSTUID());

        // Screens.row narrows the search to this lesson's row, so its own 作业 button is tapped, not
        // another lesson's.
        Screens.click(Screens.row(root, "导数的应用（回放）"), "作业");
        Intent homework = Screens.started(QuestionActivity.class);
        // Extras are keyed by names from QuestionActivity's companion; 0 is the default when one
        // is missing, so course 502 and paper 9001 must really be set.
        assertEquals(502, homework.getIntExtra(QuestionActivity.Companion.getCOURSEID(), 0));
        assertEquals(9001, homework.getIntExtra(QuestionActivity.Companion.getPAPERID(), 0));

        Screens.click(Screens.row(root, "导数的应用（回放）"), "资料");
        // The handouts sheet is added as a fragment after a load, so the test waits until more
        // than one fragment is attached.
        AppRun.waitUntil(() -> series.getSupportFragmentManager().getFragments().size() > 1);
        Screens.shows(Screens.fragment(series, DownLoadBottomDialog1.class).requireView(), "导数的应用讲义.pdf");
    }

    @Test
    public void lessonsNotOpenShowWhy() {
        // Each case has its own toast: no room gives 直播未开始, a replay still being made gives 直播已结束,
        // and no homework or no files give their own messages.
        Screens.click(root, "无穷级数（房间不存在）");
        Screens.toast("直播未开始");
        Screens.click(root, "曲线积分（回放生成中）");
        Screens.toast("直播已结束");
        Screens.click(Screens.row(root, "微分中值定理（录播）"), "作业");
        Screens.toast("本节课老师没有留作业");
        Screens.click(Screens.row(root, "矩阵（回放）"), "资料");
        Screens.toast("本节课没有上传资料");
    }

    @Test
    public void subjectPickerShowsOneSubject() {
        // 做作业 opens the subject picker; choosing 线性代数 reloads, so 高等数学 lessons go away and the
        // count becomes 共2节课，已学2/2节课.
        Screens.click(root, "做作业");
        Screens.click(Screens.fragment(series, HomeSkuDialog.class).requireView(), "线性代数");
        AppRun.waitUntil(() -> !Screens.texts(root).contains("导数的应用（回放）"));
        Screens.shows(root, "矩阵（回放）");
        assertFalse(Screens.texts(root).contains("高等数学"));
        Screens.shows(root, "共2节课，已学2/2节课");
    }
}
