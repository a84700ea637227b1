/*
 * Robolectric tests that open the first lesson's handout sheet on the series page as a student.
 * Each test first makes sure the app has its permissions and storage room, and it clears Aria's
 * downloads afterwards. The main test downloads the first handout and taps it again to open
 * HandoutDetailActivity on the downloaded file. The other test removes the network and checks for
 * a toast and no started activity. handouts and forgetDownloads are static so that D4MyFilesTest
 * can reuse the same setup and cleanup.
 */
package com.melsanor.kan_dian.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.ui.home.activity.XiLieKeClassActivity;
import com.melsanor.kan_dian.ui.home.fragment.XiLieKeClassFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;

/** D3: a lesson's handouts from the series page: listed, downloaded through Aria, the finished one opened. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class D3HandoutDownloadTest {
    /**
     * The handout list from the dialog, rebuilt before each test.
     */
    private RecyclerView list;

    @Before
    public void openHandouts() {
        list = handouts();
    }

    @After
    public void forget() {
        forgetDownloads();
    }

    /** Removes every download; Aria cancels on its own thread, which a busy run may not reach before the next test. */
    static void forgetDownloads() {
        // Aria is called through the application context, as in handouts(), so both reach the same
        // download records.
        Aria.download(RuntimeEnvironment.getApplication()).removeAllTask(true);
        List<DownloadEntity> done = Aria.download(RuntimeEnvironment.getApplication()).getAllCompleteTask();
        // getAllCompleteTask may give null when nothing finished, which the loop condition allows
        // for.
        for (int i = 0; done != null && i < done.size(); i++) done.get(i).deleteData();
    }

    /** The series page's first lesson's handout sheet, for a student whose device lets the app write and fetch. */
    static RecyclerView handouts() {
        AppRun.consent();
        AppRun.student();
        // INTERNET at install, storage at the splash screen; the card has room
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers space for the root path, so a free-space check before downloading finds room.
        ShadowStatFs.registerStats("/", 1000, 1000, 1000);
        // Sets the series id on the fragment's companion before the activity is built, so the page
        // loads series 2001.
        XiLieKeClassFragment.Companion.setS("2001");
        XiLieKeClassActivity series = Robolectric.buildActivity(XiLieKeClassActivity.class).setup().get();
        // The lesson title shows as its own text between its neighbours once the series list has
        // loaded.
        AppRun.waitUntil(() -> AppRun.texts(series).contains("|导数的应用（回放）|12月"));
        // Climbs from the title to the nearest ancestor that holds the handout button. The loop
        // assumes there is one, or it ends in a cast or null error.
        View row = withText(series.getWindow().getDecorView(), "导数的应用（回放）");
        while (row.findViewById(R.id.ll_ziliao) == null) row = (View) row.getParent();
        row.findViewById(R.id.ll_ziliao).performClick();
        // The dialog may appear before its list is inflated, so both are checked.
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rv_yhq_list) != null);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rv_yhq_list);
        // Two handouts are listed, so the children at 0 and 1 exist.
        AppRun.waitUntil(() -> list.getChildCount() == 2);
        return list;
    }

    @Test
    public void D3_handout_downloads_andOpens() {
        StringBuilder shown = new StringBuilder();
        AppRun.texts(list, shown);
        // Each row shows its number and then its file name.
        assertEquals("1|导数的应用讲义.pdf|2|导数习题.pdf|", shown.toString());
        // The first tap on a handout that is not yet downloaded starts the download and ends with
        // this toast.
        list.getChildAt(0).performClick();
        AppRun.waitUntil(() -> "已下载至个人中心-我的文件".equals(AppRun.toast()));
        // Tapped again after the download finishes, the row opens the file instead.
        list.getChildAt(0).performClick();
        // the viewer opens with its title and its action, though this host has no PdfRenderer to draw the pages
        HandoutDetailActivity viewer = AppRun.started();
        assertTrue(AppRun.texts(viewer).contains("导数的应用讲义.pdf|用其他应用打开|"));
        // The path extra names the downloaded file; more than 300 bytes shows real content came
        // down.
        assertTrue(new File(viewer.getIntent().getStringExtra("path")).length() > 300);
    }

    @Test
    public void withoutNetwork_aToastAndNoDownload() {
        // With no active network the app treats the device as offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService("connectivity")).setActiveNetworkInfo(null);
        list.getChildAt(1).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_no_net_prompts), AppRun.toast());
        // The tap neither downloads nor opens anything.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Searches depth-first and returns the first TextView with exactly this text in child order,
     * or null if none matches.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
