/*
 * Rates courses 518 and 502 in two places: the live room's rating panel, and the dialog shown on
 * leaving a replay. Each test first sees a low rating with no comment or a short comment refused,
 * then a valid rating accepted. It reads the stored rating back through L12PlayLogTest.enter. The
 * replay test puts RxJava's computation scheduler on a TestScheduler and restores it in finally.
 */
package com.melsanor.kan_dian.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** L7: rating a course in the live room's panel (below 4 stars a comment of 5+ characters) and on leaving. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class L7RateCourseTest {
    private Play play;

    @After
    public void close() {
        play.close();
    }

    /** A person's tap on a tag of the laid-out grid. */
    private static void tapTag(GridView tags, int position) {
        // Idling lets the grid lay out its children; getChildAt returns null for any child not yet
        // laid out.
        AppRun.idle();
        // performItemClick goes through the grid's item listener as a tap would, with the position
        // also passed as the row id.
        tags.performItemClick(tags.getChildAt(position), position, position);
    }

    @Test
    public void L7_ratingPanel_needsAComment_below4Stars() {
        play = Play.open("518", "2");
        play.player();
        AppRun.waitUntil(() -> play.view(R.id.ll_pingjia).isShown());
        // 3 stars is below 4, so a comment becomes required.
        play.view(R.id.star3).performClick();
        tapTag(play.view(R.id.gridview), 0);
        EditText comment = play.view(R.id.content);
        // Three characters is under the five required, so submit is refused.
        comment.setText("太快了");
        play.view(R.id.commit).performClick();
        assertEquals("评论内容不能少于5个字符", AppRun.toast());
        comment.setText("例题讲得太快了");
        play.view(R.id.commit).performClick();
        AppRun.waitUntil(() -> !play.view(R.id.ll_pingjia).isShown());
        assertEquals(1, L12PlayLogTest.enter("518").isEvaluate);
        assertEquals("例题讲得太快了", L12PlayLogTest.enter("518").evaluate.comment);
        // The tag at position 0 is stored as its text, and it is the only tag.
        assertEquals(Collections.singletonList("一般"), L12PlayLogTest.enter("518").evaluate.tags);
    }

    @Test
    public void leavingAnUnratedReplay_asksForARating_then_finishes() {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            play = Play.open("502", "2");
            play.player();
            // 1200 s, or 20 minutes, of virtual computation time passes before leaving; only Rx
            // timers see it, not the main looper.
            clock.advanceTimeBy(1200, TimeUnit.SECONDS);
            play.activity.onBackPressed();
            Dialog rating = Play.dialogWith(R.id.commit);
            // 2 stars with no comment is refused the same way as in the panel.
            rating.findViewById(R.id.star2).performClick();
            rating.findViewById(R.id.commit).performClick();
            assertEquals("评论内容不能少于5个字符", AppRun.toast());
            // Raising the rating to 4 stars drops the comment rule, so tag 1 alone is enough.
            rating.findViewById(R.id.star4).performClick();
            tapTag(rating.findViewById(R.id.gridview), 1);
            rating.findViewById(R.id.commit).performClick();
            AppRun.waitUntil(() -> play.activity.isFinishing());
            assertEquals("评论提交成功", AppRun.toast());
            assertEquals(1, L12PlayLogTest.enter("502").isEvaluate);
            assertEquals(Collections.singletonList("有收获"), L12PlayLogTest.enter("502").evaluate.tags);
        } finally {
            // Runs even on failure, so the TestScheduler does not carry into later tests.
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }
}
