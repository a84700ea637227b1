/*
 * Opens recorded course 503 and supplies the surface a device would create. It then checks that
 * the ijkplayer fragment keeps the screen on and that its clock has moved past one minute after 65
 * s of looper time.
 */
package com.melsanor.kan_dian.ui.live;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManager;

import com.melsanor.kan_dian.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** L5: a recorded lesson plays in the app's ijkplayer view, its clock running. */
@RunWith(RobolectricTestRunner.class)
public class L5RecordedVideoTest {
    private Play play;

    @After
    public void close() {
        play.close();
    }

    @Test
    public void L5_recordedLesson_plays() {
        play = Play.open("503", "2");
        assertTrue(play.player() instanceof ThirdVideoPlayFragment);
        // Robolectric creates no surface on its own, so this hands the player one before play is
        // expected.
        play.surfaceReady();
        play.waitForText("/20:00");
        assertTrue((play.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        // 01:0 matches any time from 01:00 to 01:09, which leaves slack around the 65 s idled.
        play.waitForText("01:0");
    }
}
