package com.melsanor.kan_dian.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.ui.download.bean.MyAllFileDbBean;
import com.melsanor.kan_dian.ui.download.iml.HtVideoDownLoadUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

/** D2: a replay of the vendor SDK downloads from the player's button, then opens offline. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class D2VendorReplayDownloadTest {
    private Play play;

    @After
    public void close() {
        play.close();
        HtVideoDownLoadUtils.VideoDownLoadUtils.getInstance().deleteDownload("9507");
    }

    /** The student downloads replay 507 from its player, and leaves the player. */
    public static void downloaded() {
        download(() -> !D1MelsanorReplayDownloadTest.rows(507).isEmpty() && D1MelsanorReplayDownloadTest.rows(507).get(0).getDownloadState() == 5);
    }

    /** The student starts downloading replay 507 from its player, and leaves the player once the condition holds. */
    public static void download(BooleanSupplier until) {
        Play play = Play.open("507", "2");
        play.player();
        play.waitForText("下载");
        play.view(R.id.tv_control_download).performClick();
        AppRun.waitUntil(until);
        play.close();
    }

    @Test
    public void D2_replayDownloads_thenPlaysOffline() {
        downloaded();
        assertEquals("长难句（回放）缓存完成", AppRun.toast());
        play = Play.started("507", "2");
        MyAllFileDbBean offline = play.activity.getIntent().getParcelableExtra("data");
        assertNotNull(offline);
        assertTrue(play.player() instanceof HtSdkLiveFragment);
        play.waitForText("长难句（回放）");
    }
}
