/*
 * Checks which player fragment VideoPlayActivity mounts for each course opened through Play. It
 * also checks that with no network the launcher starts nothing and shows the no-network toast
 * instead. The @After close is null-guarded because the no-network test never opens a player.
 */
package com.melsanor.kan_dian.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.melsanor.kan_dian.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** L1: opening a course enters it on the server and adds the player its sourceType and courseType name. */
@RunWith(RobolectricTestRunner.class)
public class L1OpenCourseTest {
    private Play play;

    @After
    public void close() {
        if (play != null) play.close();
    }

    @Test
    public void L1_recordedCourse_opensTheRecordedPlayer() {
        play = Play.open("503", "2");
        assertTrue(play.player() instanceof ThirdVideoPlayFragment);
    }

    @Test
    public void eachSource_getsItsPlayer() {
        play = Play.open("506", "1");
        assertTrue(play.player() instanceof HtSdkLiveFragment);
        play.close();
        // Uses started rather than open because the stub server, consent and login from the first
        // open still hold, so only the launch is repeated.
        play = Play.started("505", "2");
        assertTrue(play.player() instanceof MelsanorPlayFragment);
    }

    @Test
    public void withoutNetwork_saysSo_andOpensNothing() {
        AppRun.consent();
        AppRun.student();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        VideoPlayActivity.Companion.startVideoPlayActivityLocked("503", "2", "1001", null);
        // Null here means startVideoPlayActivityLocked queued no activity at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(RuntimeEnvironment.getApplication().getString(com.melsanor.kan_dian.R.string.str_no_net_prompts), AppRun.toast());
    }
}
