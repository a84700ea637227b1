/*
 * A Robolectric test of the home tab for a student. It shows the selected training camp and its
 * lesson. The class picker then switches to the series. The test taps one of the series' lessons
 * and checks what VideoPlayActivity was given. Screens opens the screens and closes them all after
 * the test.
 */
package com.melsanor.kan_dian.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.MainActivity;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.Screens;
import com.melsanor.kan_dian.dialog.HomeSkuDialog;
import com.melsanor.kan_dian.ui.live.VideoPlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** H1: the home tab shows the selected class (a training camp); the class switcher swaps in the series home, whose lessons open the player. */
@RunWith(RobolectricTestRunner.class)
public class H1HomeTest {
    @After
    public void close() {
        // Closes every screen opened through Screens, so none remain for the next test.
        Screens.closeAll();
    }

    @Test
    public void homeShowsCampAndSwitchesToSeries() {
        AppRun.consent();
        AppRun.student();
        MainActivity main = Screens.open(MainActivity.class);
        View home = Screens.fragment(main, HomeFragment.class).requireView();
        Screens.shows(home, "考研英语训练营 第4期");
        Screens.shows(home, "阅读理解技巧（直播）");

        // The class name opens HomeSkuDialog.
        home.findViewById(R.id.tv_sku_name).performClick();
        // Lets the dialog fragment attach before its view is looked up.
        AppRun.idle();
        // Picks the series in the dialog; the home tab then shows the series lessons listed below.
        Screens.click(Screens.fragment(main, HomeSkuDialog.class).requireView(), "2024 考研数学系列课");
        Screens.shows(home, "不定积分（直播）");
        Screens.shows(home, "高数强化训练营 第6期");

        Screens.click(home, "不定积分（直播）");
        Screens.started(VideoPlayActivity.class);
        // VideoPlayActivity takes the course id, type and student id from static fields on its
        // companion, so they are read there, not from an Intent.
        assertEquals("504", VideoPlayActivity.Companion.getCOURSEID());
        assertEquals("2", VideoPlayActivity.Companion.getTYPE());
        assertEquals("2001", VideoPlayActivity.Companion.getSTUID());
    }
}
