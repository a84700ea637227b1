/*
 * Tests the in-class quiz icon of the live room through the shared Play helper. One test taps the
 * icon and checks that the quiz dialog's web view loaded a URL for the right paper and student,
 * and that the page served at that URL has the expected heading. The other test swaps RxJava's
 * computation scheduler for a TestScheduler to find when a timed quiz's icon appears. The @After
 * method closes the player and restores the scheduler, so every test must assign play.
 */
package com.melsanor.kan_dian.ui.live;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** L10: the in-class quiz icon opens the quiz page of the course for the logged-in student. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class L10ClassQuizTest {
    private Play play;

    @After
    public void close() {
        play.close();
        // Null restores RxJava's default computation scheduler, so the TestScheduler installed by
        // the timed test does not carry into later tests.
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    @Test
    public void L10_quizIcon_opensTheQuizPage() {
        play = Play.open("504", "2");
        play.player();
        AppRun.waitUntil(() -> play.view(R.id.mOpenSuiTangKao).isShown());
        play.view(R.id.mOpenSuiTangKao).performClick();
        Dialog quiz = Play.dialogWith(R.id.rv_web_content);
        // The URL is read from the dialog's own WebView shadow rather than rebuilt, so the
        // assertion checks what the app actually loaded.
        String url = shadowOf(Play.find(quiz.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertTrue(url, url.contains("paperId=41&userId=1001"));
        assertTrue(Play.fetch(url).contains("<h3>随堂考：不定积分</h3>"));
    }

    @Test
    @Config(instrumentedPackages = "com.melsanor.kan_dian.ui.live")
    public void timedQuiz_showsItsIcon_atItsTime() {
        TestScheduler ticks = new TestScheduler();
        // From here on, every computation-scheduler timer in the app runs on virtual time that
        // only advanceTimeBy moves.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> ticks);
        play = Play.open("520", "2");
        play.player();
        AppRun.waitUntil(() -> play.view(R.id.ll_chat).isShown());
        int steps = 0;
        // Each step moves both the Rx clock and the main looper by 300 ms, keeping the two in
        // step. The cap of 1100 steps ends the loop at 330,000 ms if the icon never shows.
        for (; steps < 1100 && !play.view(R.id.mOpenSuiTangKao).isShown(); steps++) {
            ticks.advanceTimeBy(300, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        // Only steps 961 to 1099 pass, so the icon must appear between 288,300 ms and 329,700 ms
        // of virtual time; reaching the cap of 1100 also fails.
        assertTrue("shown after " + steps * 300 + " ms", steps > 960 && steps < 1100);
    }
}
