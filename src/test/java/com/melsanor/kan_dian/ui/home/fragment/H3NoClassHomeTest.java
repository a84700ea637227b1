/*
 * Logs in as a second student with no class, opens MainActivity and expects NoClassHomeFragment.
 * The test taps the second lesson of 高数强化训练营 第6期 to book it, seen as 34 预约 becoming 35 预约, then
 * finds that lesson not yet started and opens the first lesson in VideoPlayActivity.
 */
package com.melsanor.kan_dian.ui.home.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.MainActivity;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.Screens;
import com.melsanor.kan_dian.ui.live.VideoPlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** H3: a student with no class sees the camps on offer, enrols by tapping a lesson, and then opens the lessons that play. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class H3NoClassHomeTest {
    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void H3_enrolInACampThenOpenItsLessons() {
        AppRun.consent();
        AppRun.login("13900000002", "study2024");
        MainActivity main = Screens.open(MainActivity.class);
        View home = Screens.fragment(main, NoClassHomeFragment.class).requireView();
        Screens.shows(home, "34 预约");
        // Lessons are a nested RecyclerView inside the camp's row, so the row is found by its
        // title first.
        RecyclerView lessons = Screens.row(home, "高数强化训练营 第6期").findViewById(R.id.mRvXLkXunLianYingChild);

        lessons.getChildAt(1).performClick();
        Screens.shows(home, "35 预约");
        // The row is looked up again after booking, since the list may have rebound and the
        // earlier view may no longer be the one shown.
        lessons = Screens.row(home, "高数强化训练营 第6期").findViewById(R.id.mRvXLkXunLianYingChild);
        lessons.getChildAt(1).performClick();
        // Once booked, the same lesson answers with 课程未开始 instead of booking again.
        Screens.toast("课程未开始");

        lessons.getChildAt(0).performClick();
        Screens.started(VideoPlayActivity.class);
        // The player's companion must carry course 520 and TYPE "1".
        assertEquals("520", VideoPlayActivity.Companion.getCOURSEID());
        assertEquals("1", VideoPlayActivity.Companion.getTYPE());
    }
}
