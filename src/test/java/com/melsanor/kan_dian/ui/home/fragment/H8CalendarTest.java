/*
 * Hosts MoreClassHomeFragment on its own as a student and checks its class list and today's
 * lessons. Tapping a camp opens XunLianYingClassActivity with S "4"; 课程日历 opens
 * MoreClassBigCalendarActivity, whose lesson rows show time, kind and chapter and open a lesson in
 * the player.
 */
package com.melsanor.kan_dian.ui.home.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.Screens;
import com.melsanor.kan_dian.ui.home.activity.MoreClassBigCalendarActivity;
import com.melsanor.kan_dian.ui.home.activity.XunLianYingClassActivity;
import com.melsanor.kan_dian.ui.live.VideoPlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** H8: the course calendar home lists the student's classes and today's lessons; the month calendar opens a lesson of the day. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class H8CalendarTest {
    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void H8_classesTodayAndTheMonthCalendar() {
        AppRun.consent();
        AppRun.student();
        View home = Screens.host(new MoreClassHomeFragment()).requireView();
        // Class names are matched with the leading spaces the fragment shows them with.
        Screens.shows(home, "     2024 考研数学系列课");
        // The count 5, 课程日历 and the day's first lesson must appear adjacent and in this order.
        Screens.shows(home, "5|课程日历|函数与极限（直播）|");
        Screens.click(home, "     考研英语训练营 第4期");
        Screens.started(XunLianYingClassActivity.class);
        assertEquals("4", XunLianYingClassFragment.Companion.getS());

        Screens.click(home, "课程日历");
        View calendar = Screens.openStarted(MoreClassBigCalendarActivity.class).getWindow().getDecorView();
        // A calendar row reads title, then 08:00 | 系列课 | 第3章.
        Screens.shows(calendar, "函数与极限（直播）|08:00 | 系列课 | 第3章|");
        Screens.click(calendar, "阅读理解技巧（直播）");
        Screens.started(VideoPlayActivity.class);
        // The calendar lesson opens course 506 for student 2002.
        assertEquals("506", VideoPlayActivity.Companion.getCOURSEID());
        assertEquals("2002", VideoPlayActivity.Companion.getSTUID());
    }
}
