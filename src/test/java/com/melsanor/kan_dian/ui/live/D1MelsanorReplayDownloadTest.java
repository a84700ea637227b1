/*
 * Downloads replay 505 through the player's controls and reopens it offline, with Play wrapping
 * the player activity. download() opens the player, waits for VideoControlView, taps it and then
 * tv_control_download, and closes the player once the caller's condition holds; rows() and
 * download() are public static, so other classes can call them. The test waits for the stored row
 * to reach state 32, then checks that the newly started player got that row as its data extra,
 * uses MelsanorPlayFragment and shows /02:00.
 */
package com.melsanor.kan_dian.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.db.MyAllFileDbBeanDao;
import com.melsanor.kan_dian.db.utils.DbHelper;
import com.melsanor.kan_dian.ui.download.bean.MyAllFileDbBean;
import com.melsanor.kan_dian.ui.download.iml.VideoDownLoadUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.function.BooleanSupplier;

/** D1: a replay of the maker's SDK downloads from the player's button, then opens offline. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class D1MelsanorReplayDownloadTest {
    /**
     * Set by the test and closed in close().
     */
    private Play play;

    @After
    public void close() {
        play.close();
        // The download "2001" is deleted so that the next test starts without it.
        VideoDownLoadUtils.Companion.getInstance().deleteDownload("2001");
    }

    /**
     * Returns every stored file row whose CourseId equals courseId; an empty list means nothing
     * has been recorded yet.
     */
    public static List<MyAllFileDbBean> rows(long courseId) {
        return DbHelper.getInstance().getAllFileDbBeanDao().queryBuilder().where(MyAllFileDbBeanDao.Properties.CourseId.eq(courseId)).list();
    }

    /** The student starts downloading replay 505 from its player, and leaves the player once the condition holds. */
    public static void download(BooleanSupplier until) {
        Play play = Play.open("505", "2");
        play.player();
        // VideoControlView is added only once the player is ready, so the test waits for it before
        // tapping it and then the download button.
        AppRun.waitUntil(() -> Play.find(play.activity.getWindow().getDecorView(), VideoControlView.class) != null);
        Play.find(play.activity.getWindow().getDecorView(), VideoControlView.class).performClick();
        play.view(R.id.tv_control_download).performClick();
        // The caller decides how far the download must get before the player is left.
        AppRun.waitUntil(until);
        play.close();
    }

    @Test
    public void D1_replayDownloads_thenPlaysOffline() {
        // rows is queried anew on each poll; isEmpty is checked first so get(0) never runs on an
        // empty list.
        download(() -> !rows(505).isEmpty() && rows(505).get(0).getDownloadState() == 32);
        assertEquals("定积分（回放）", rows(505).get(0).getCourseName());
        // The new player must carry the stored row as its data extra and play it with
        // MelsanorPlayFragment.
        play = Play.started("505", "2");
        MyAllFileDbBean offline = play.activity.getIntent().getParcelableExtra("data");
        assertNotNull(offline);
        assertTrue(play.player() instanceof MelsanorPlayFragment);
        AppRun.waitUntil(() -> Play.find(play.activity.getWindow().getDecorView(), VideoControlView.class) != null);
        Play.find(play.activity.getWindow().getDecorView(), VideoControlView.class).performClick();
        // The offline controls must show /02:00.
        play.waitForText("/02:00");
    }
}
