/*
 * Checks the My cache screen, reached from the My tab, in three states: a finished replay
 * download, no downloads, and a failed download of the older SDK. myCache() opens the screen the
 * way a user does. The After step removes the downloads these tests make from both download
 * singletons, so each test starts with none.
 */
package com.melsanor.kan_dian.ui.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.MainActivity;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.ui.download.iml.HtVideoDownLoadUtils;
import com.melsanor.kan_dian.ui.download.iml.VideoDownLoadUtils;
import com.melsanor.kan_dian.ui.live.D2VendorReplayDownloadTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** D5: My cache (from the My tab) lists the finished replay downloads by module. */
@RunWith(RobolectricTestRunner.class)
public class D5MyCacheTest {
    @After
    public void forget() {
        // Both the vendor download 9507 and the older download 2001 are removed; a test that made
        // neither leaves them untouched.
        HtVideoDownLoadUtils.VideoDownLoadUtils.getInstance().deleteDownload("9507");
        VideoDownLoadUtils.Companion.getInstance().deleteDownload("2001");
    }

    static MyMaterialActivity myCache() {
        // Tab index 4 is the My tab; tapping the cache entry there starts MyMaterialActivity,
        // which AppRun.started returns.
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.DefaultTabIndex, 4);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tab).setup().get();
        AppRun.tap(main.findViewById(R.id.tv_video_location));
        return AppRun.started();
    }

    @Test
    public void D5_myCache_listsTheDownloadedModule() {
        // downloaded() leaves a finished replay download, which the cache lists under its module
        // 英语阅读.
        D2VendorReplayDownloadTest.downloaded();
        MyMaterialActivity cache = myCache();
        // The module name follows the 我的缓存 title, and the empty page is hidden.
        assertTrue(AppRun.texts(cache).endsWith("|我的缓存|英语阅读|"));
        assertEquals(View.GONE, cache.findViewById(R.id.no_handout_layout).getVisibility());
    }

    @Test
    public void nothingCached_showsTheEmptyPage() {
        AppRun.consent();
        AppRun.student();
        MyMaterialActivity cache = myCache();
        // With no downloads the empty page shows and the download list entry is hidden.
        assertEquals(View.VISIBLE, cache.findViewById(R.id.no_handout_layout).getVisibility());
        assertEquals(View.GONE, cache.findViewById(R.id.ll).getVisibility());
    }

    @Test
    public void oldListDownload_hidesTheEmptyPage() throws Exception {
        // A failed download in the old list is enough to hide the empty page; the file blocking it
        // is removed and plays no part here.
        D6DownloadListTest.oldListFailedDownload().delete();
        MyMaterialActivity cache = myCache();
        assertEquals(View.VISIBLE, cache.findViewById(R.id.ll_old).getVisibility());
        assertEquals(View.GONE, cache.findViewById(R.id.no_handout_layout).getVisibility());
    }
}
