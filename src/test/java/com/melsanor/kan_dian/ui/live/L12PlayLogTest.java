/*
 * Checks the play-position log by asking the server, through the app's own RequestModel, what
 * progress it now holds for the course. Each test opens a player with a MainActivity beside it and
 * idles the main looper for a span of play. It then closes the player and waits until the stored
 * progress has grown by that span. The MainActivity is torn down last.
 */
package com.melsanor.kan_dian.ui.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melsanor.SuccessCallbacks;
import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.MainActivity;
import com.melsanor.kan_dian.api.RequestModel;
import com.melsanor.kan_dian.ui.home.bean.CourseEnterBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import io.reactivex.subjects.PublishSubject;

/** L12: the player logs the position every 30 s of play and once more on leaving; the next entry resumes there. */
@RunWith(RobolectricTestRunner.class)
public class L12PlayLogTest {

    /**
     * Sends a fresh request on every call, so waitUntil polls the server rather than a cached
     * value.
     */
    static int lastProgress(String courseId) {
        return enter(courseId).lassProgress;
    }

    /** The course as the server now enters it for the student. */
    static CourseEnterBean enter(String courseId) {
        // A one-slot array is the holder the anonymous callback can write to, since captured
        // locals must be effectively final. A null result would leave the wait below running until
        // it fails.
        CourseEnterBean[] bean = new CourseEnterBean[1];
        new RequestModel().onEnterCourse(courseId, "1001", PublishSubject.create(), new SuccessCallbacks<CourseEnterBean>() {
            @Override
            public void onSuccess(CourseEnterBean data) {
                bean[0] = data;
            }
        });
        AppRun.waitUntil(() -> bean[0] != null);
        return bean[0];
    }

    @Test
    public void L12_playLogs_duringPlay_andOnLeaving() {
        Play play = Play.open("519", "2");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        play.player();
        play.surfaceReady();
        play.waitForText("/10:00");
        // 31 s of looper time crosses the first 30 s mark, so a log of at least 30 must reach the
        // server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        AppRun.waitUntil(() -> lastProgress("519") >= 30);
        // 14 s more brings play to about 45 s, but that position is expected only after close,
        // from the log sent on leaving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        play.close();
        AppRun.waitUntil(() -> lastProgress("519") >= 45);
        main.pause().stop().destroy();
    }

    @Test
    public void vendorReplay_exitLog_keepsThePosition() {
        Play play = Play.open("507", "2");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Progress before play is the baseline, since L3VendorLiveTest also logs a position for
        // course 507.
        int before = lastProgress("507");
        play.player();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        play.close();
        // 20 s of looper time, checked with a 15 s margin: the exit log must move the stored
        // position forward by at least 15.
        AppRun.waitUntil(() -> lastProgress("507") >= before + 15);
        main.pause().stop().destroy();
    }
}
