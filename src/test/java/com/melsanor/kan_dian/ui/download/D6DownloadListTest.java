/*
 * Makes replay downloads fail by blocking their files, then checks that they wait in the download
 * lists, one list for each SDK. It also checks that they can be started again or deleted.
 * failedDownload() blocks the vendor SDK's file, waits for the failure and opens the list from My
 * cache. oldListFailedDownload() does the same for the older SDK and is reused by D5MyCacheTest.
 * The tests unblock a file before restarting it, and the After step removes both downloads.
 */
package com.melsanor.kan_dian.ui.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.ui.download.iml.HtVideoDownLoadUtils;
import com.melsanor.kan_dian.ui.live.D2VendorReplayDownloadTest;
import com.melsanor.kan_dian.ui.download.iml.VideoDownLoadUtils;
import com.melsanor.kan_dian.ui.live.D1MelsanorReplayDownloadTest;
import com.melsanor.melsanor_live_sdk.offline.DownloadManager2;
import com.melsanor.melsanor_live_sdk.offline.OfflineManager;
import com.zalrerex.sdk.offline.PlaybackDownloader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;

/** D6: a replay download that failed (the storage refused its file) waits in the download list (each SDK its own): started again or deleted. */
@RunWith(RobolectricTestRunner.class)
public class D6DownloadListTest {
    /**
     * A directory created at the path of the download's .part file, so the file cannot be written;
     * deleting it lets a retry succeed.
     */
    private File blocked;
    /**
     * The same blocking for the .part path under this run's files directory.
     */
    private final File here = new File(RuntimeEnvironment.getApplication().getFilesDir(), "zalrerex/9507.part");
    private DownLoadListActivity list;

    private void failedDownload() {
        // The downloader singleton is created first so that getFile below resolves its path.
        HtVideoDownLoadUtils.VideoDownLoadUtils.getInstance();
        blocked = new File(PlaybackDownloader.getInstance().getFile("9507") + ".part");
        // mkdirs makes a directory where the downloader expects a file.
        blocked.mkdirs();
        // the downloader may move to this run's storage when the player opens
        here.mkdirs();
        // Waits until the download exists and reaches state 4, the state it lands in here with its
        // file blocked.
        D2VendorReplayDownloadTest.download(() -> PlaybackDownloader.getInstance().containsID("9507")
                && PlaybackDownloader.getInstance().getDownLoadInfo("9507").state == 4);
        MyMaterialActivity cache = D5MyCacheTest.myCache();
        // The failed download makes the download list entry in My cache visible.
        assertEquals(View.VISIBLE, cache.findViewById(R.id.ll).getVisibility());
        AppRun.tap(cache.findViewById(R.id.ll));
        list = AppRun.started();
    }

    @After
    public void forget() {
        HtVideoDownLoadUtils.VideoDownLoadUtils.getInstance().deleteDownload("9507");
        VideoDownLoadUtils.Companion.getInstance().deleteDownload("2001");
    }

    @Test
    public void D6_failedDownload_startsAgain_andLeavesTheList() {
        failedDownload();
        // The failed row reads its title, 0MB and 下载错误.
        assertTrue(AppRun.texts(list).contains("长难句（回放）|0MB|下载错误|"));
        // Both blocks are removed before restarting, or the retry would fail again.
        blocked.delete();
        here.delete();
        list.findViewById(R.id.all_start).performClick();
        // The list finishes once nothing is left waiting in it.
        AppRun.waitUntil(() -> list.isFinishing());
        // After the restart the download reaches state 5.
        assertEquals(5, PlaybackDownloader.getInstance().getDownLoadInfo("9507").state);
    }

    @Test
    public void selectedAndDeleted_theDownloadGoes() {
        failedDownload();
        // Edit mode, then select all, then delete; the AlertDialog's positive button confirms.
        AppRun.tap(list.findViewById(R.id.tv_header_right));
        AppRun.tap(list.findViewById(R.id.select_all));
        AppRun.tap(list.findViewById(R.id.delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        // An empty list finishes the activity, and the downloader no longer knows the id.
        assertTrue(list.isFinishing());
        assertFalse(PlaybackDownloader.getInstance().containsID("9507"));
    }

    @Test
    public void makersSdk_failedDownload_inTheOldList_startsAgain() throws Exception {
        File video = oldListFailedDownload();
        MyMaterialActivity cache = D5MyCacheTest.myCache();
        AppRun.tap(cache.findViewById(R.id.ll_old));
        DownLoadListOldActivity list = AppRun.started();
        assertTrue(AppRun.texts(list).contains("定积分（回放）|0MB|下载错误|"));
        // Removing the file that stands at the video folder's path lets the retry write there.
        video.delete();
        list.findViewById(R.id.all_start).performClick();
        AppRun.waitUntil(() -> list.isFinishing());
        // The older SDK reports state 32 for the restarted download.
        assertEquals(32, OfflineManager.getInstance().getDownloadState("2001"));
    }

    /** Replay 505 of the maker's SDK, downloaded where a file stands in for its video folder: it fails and waits in the old list. */
    static File oldListFailedDownload() throws IOException {
        // The older SDK's utilities are created before DownloadManager2 is asked for the folder.
        VideoDownLoadUtils.Companion.getInstance();
        File video = new File(DownloadManager2.getInstance(RuntimeEnvironment.getApplication(), 3).getDownloadDir("2001"));
        video.getParentFile().mkdirs();
        // createNewFile returns true only if the file did not exist, so a leftover file from
        // another run fails here.
        assertTrue(video.createNewFile());
        // Waits until replay 505 has a row and the download reaches state 16, its failure here.
        D1MelsanorReplayDownloadTest.download(() -> !D1MelsanorReplayDownloadTest.rows(505).isEmpty()
                && OfflineManager.getInstance().getDownloadState("2001") == 16);
        return video;
    }
}
