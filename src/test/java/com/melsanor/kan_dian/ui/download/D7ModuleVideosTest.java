/*
 * Opens a module's downloaded videos from My cache, starting with a finished vendor replay
 * download. It checks the video's row, that tapping it starts offline playback, and that selecting
 * it and deleting it removes it from the downloader. The After step removes the download in case
 * the test stops before its own delete.
 */
package com.melsanor.kan_dian.ui.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.ui.download.bean.MyAllFileDbBean;
import com.melsanor.kan_dian.ui.download.iml.HtVideoDownLoadUtils;
import com.melsanor.kan_dian.ui.live.D2VendorReplayDownloadTest;
import com.melsanor.kan_dian.ui.live.VideoPlayActivity;
import com.zalrerex.sdk.offline.PlaybackDownloader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** D7: a module's downloaded videos (from My cache): one plays offline; selected and deleted, they go. */
@RunWith(RobolectricTestRunner.class)
public class D7ModuleVideosTest {
    @After
    public void forget() {
        HtVideoDownLoadUtils.VideoDownLoadUtils.getInstance().deleteDownload("9507");
    }

    @Test
    public void D7_moduleVideos_playOffline_andDelete() {
        // A finished download of replay 9507 is prepared before opening the cache.
        D2VendorReplayDownloadTest.downloaded();
        MyMaterialActivity cache = D5MyCacheTest.myCache();
        RecyclerView modules = cache.findViewById(R.id.recycler_view);
        // The first module row opens DownloadModuleClaListActivity.
        modules.getChildAt(0).performClick();
        DownloadModuleClaListActivity module = AppRun.started();
        RecyclerView videos = module.findViewById(R.id.mRvDownloadClaList);
        // The video list fills asynchronously; exactly one video is expected.
        AppRun.waitUntil(() -> videos.getChildCount() == 1);
        assertTrue(AppRun.texts(module).contains("英语阅读|编辑|长难句（回放）|"));
        // An unwatched video shows 00:00:00 as its last position.
        assertTrue(AppRun.texts(module).contains("|上次观看至00:00:00|"));
        AppRun.tap(videos.getChildAt(0));
        // Playback is only recorded by the shadow; the intent carries the download as parcelable
        // data with course id 9507.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(9507, (int) ((MyAllFileDbBean) play.getParcelableExtra("data")).getTfCourseId());

        module.findViewById(R.id.tv_header_right).performClick();
        // In edit mode delete stays disabled until a video is selected.
        assertFalse(module.findViewById(R.id.delete).isEnabled());
        AppRun.tap(videos.getChildAt(0));
        assertTrue(module.findViewById(R.id.delete).isEnabled());
        // With the only video selected, all are selected, so the toggle offers 取消全选.
        assertEquals("取消全选", ((android.widget.TextView) module.findViewById(R.id.select_all)).getText().toString());
        module.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        // After confirming, the empty module screen finishes, and neither the downloader nor the
        // finished tasks hold the video.
        assertTrue(module.isFinishing());
        assertFalse(PlaybackDownloader.getInstance().containsID("9507"));
        assertTrue(HtVideoDownLoadUtils.VideoDownLoadUtils.getInstance().queryFinishTask().isEmpty());
    }
}
