/*
 * Opens the watch history for the student on a 2000dp-tall screen and checks that the 今天 and 更早
 * groups show their lessons. It then taps a replay to start VideoPlayActivity and reads the
 * player's course, type and student ids back from its companion.
 */
package com.melsanor.kan_dian.ui.my;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.Screens;
import com.melsanor.kan_dian.ui.live.VideoPlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** M7: what was watched today and earlier; a lesson opens the player with its class. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class M7WatchHistoryTest {
    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void M7_historyOpensThePlayer() {
        AppRun.consent();
        AppRun.student();
        View root = Screens.open(WatchHistoryActivity.class).getWindow().getDecorView();
        // Each string gives a group header and then one lesson's texts in order, each followed by
        // |.
        Screens.shows(root, "今天|不定积分（直播）|讲师：王立新|");
        Screens.shows(root, "更早|导数的应用（回放）|讲师：王立新|观看至：01:00:00|");
        Screens.click(root, "长难句（回放）");
        Screens.started(VideoPlayActivity.class);
        // 507, 1 and 2002 are the ids the tap on the 长难句 replay leaves for the player.
        assertEquals("507", VideoPlayActivity.Companion.getCOURSEID());
        assertEquals("1", VideoPlayActivity.Companion.getTYPE());
        assertEquals("2002", VideoPlayActivity.Companion.getSTUID());
    }
}
