/*
 * Opens XunLianYingClassActivity as a student with S "4" and T 1 on the fragment companion, and
 * waits for a lesson before each test. The tests check the header's day and study counts, open a
 * replay in VideoPlayActivity, check the toasts of lessons that cannot play, and follow the
 * header's 排名 and 做作业 buttons.
 */
package com.melsanor.kan_dian.ui.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.Screens;
import com.melsanor.kan_dian.ui.home.activity.RankingListActivity;
import com.melsanor.kan_dian.ui.home.activity.XunLianYingClassActivity;
import com.melsanor.kan_dian.ui.live.VideoPlayActivity;
import com.melsanor.kan_dian.ui.qbank.work.QListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** H6: the training camp shows its days and the student's study; a lesson that plays opens the player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class H6CampTest {
    private View root;

    @Before
    public void open() {
        AppRun.consent();
        AppRun.student();
        XunLianYingClassFragment.Companion.setS("4");
        XunLianYingClassFragment.Companion.setT(1);
        root = Screens.open(XunLianYingClassActivity.class).getWindow().getDecorView();
        // Waiting for a lesson title makes sure the days have loaded before any check.
        Screens.shows(root, "长难句（回放）");
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void H6_campShowsItsDaysAndOpensALesson() {
        // Camp name, day and study line must be adjacent: DAY4 with 3 of 5 lessons learned.
        assertTrue(Screens.texts(root).contains("考研英语训练营 第4期|DAY4|共5节课，已学3/5节课"));
        Screens.click(root, "长难句（回放）");
        Screens.started(VideoPlayActivity.class);
        assertEquals("507", VideoPlayActivity.Companion.getCOURSEID());
        // The player's companion must carry course 507 and TYPE "1".
        assertEquals("1", VideoPlayActivity.Companion.getTYPE());
    }

    @Test
    public void lessonsNotOpenShowWhy() {
        // A lesson not yet started toasts 直播未开始; one whose replay is still being made toasts
        // 直播已结束.
        Screens.click(root, "翻译（未开始）");
        Screens.toast("直播未开始");
        Screens.click(root, "写作（回放生成中）");
        Screens.toast("直播已结束");
    }

    @Test
    public void headerOpensRankingAndHomework() {
        // Both buttons sit on the camp screen, so they are tapped one after the other on the same
        // root; 做作业 must pass 4 through QListActivity's companion.
        Screens.click(root, "排名");
        Screens.started(RankingListActivity.class);
        Screens.click(root, "做作业");
        Screens.started(QListActivity.class);
        assertEquals(4, QListActivity.Companion.getId());
    }
}
