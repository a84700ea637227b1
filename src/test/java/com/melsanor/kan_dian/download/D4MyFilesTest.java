/*
 * A Robolectric test of 我的文件, the My files screen, reached from MainActivity's fifth tab after the
 * home tab has loaded the classes. One test downloads the second handout using
 * D3HandoutDownloadTest's sheet. It expects one class with one subject and one file, then follows
 * the subject to its file list and the file to HandoutDetailActivity. The other test opens the
 * screen with nothing downloaded and expects the empty view. Both clear Aria's downloads
 * afterwards through the shared forgetDownloads.
 */
package com.melsanor.kan_dian.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melsanor.comm_core.weight.commtitle.CommTitleView;
import com.melsanor.comm_core.weight.navigation.CommNavigationBarView;
import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.MainActivity;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.ui.HomeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** D4: My files lists the class with downloaded handouts by subject; a subject lists its files, a file opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class D4MyFilesTest {
    @After
    public void forget() {
        // Shares D3's cleanup, so a download from one test never shows up in the other.
        D3HandoutDownloadTest.forgetDownloads();
    }

    @Test
    public void D4_myFiles_showTheDownloadedHandout() {
        RecyclerView handouts = D3HandoutDownloadTest.handouts();
        // The second handout is the one expected below, under 高等数学.
        handouts.getChildAt(1).performClick();
        AppRun.waitUntil(() -> "已下载至个人中心-我的文件".equals(AppRun.toast()));
        MyFileActivity files = myFiles();
        // Lists the class, its count of downloaded files, and its subject with that subject's
        // count.
        AppRun.waitUntil(() -> AppRun.texts(files).contains("2024 考研数学系列课|已下载1个文件|高等数学|共1个文件|"));
        // one class with files: nothing to switch to
        assertEquals(View.INVISIBLE, ((CommTitleView) files.findViewById(R.id.commtitle)).getRightView().getVisibility());
        RecyclerView subjects = files.findViewById(R.id.rv_file_list);
        subjects.getChildAt(0).performClick();
        // Tapping the subject opens a screen listing that subject's files.
        Activity subject = AppRun.started();
        assertTrue(AppRun.texts(subject).contains("高等数学|导数习题.pdf|"));
        ((RecyclerView) subject.findViewById(R.id.rv_handout_list)).getChildAt(0).performClick();
        // The file row starts the viewer from the application context, so the Intent is read from
        // the application's shadow.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HandoutDetailActivity.class.getName(), open.getComponent().getClassName());
        // The viewer is told which file by name through the fileName extra.
        assertEquals("导数习题.pdf", open.getStringExtra("fileName"));
    }

    @Test
    public void nothingDownloaded_showsTheEmptyPage() {
        AppRun.consent();
        AppRun.student();
        MyFileActivity files = myFiles();
        // With no downloads the class section is gone entirely and the empty page takes its place.
        assertEquals(View.GONE, files.findViewById(R.id.ll_class).getVisibility());
        assertEquals(View.VISIBLE, files.findViewById(R.id.ll_no_class_file).getVisibility());
    }

    /** From the home tab (which learns the classes) to the My tab's 我的文件. */
    private static MyFileActivity myFiles() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the home tab to fill its class list, which 我的文件 builds on.
        AppRun.waitUntil(() -> !HomeFragment.Companion.getRepositories().isEmpty());
        ((CommNavigationBarView) main.findViewById(R.id.main_cnb)).selectTab(4);
        // AppRun.tap is used on the My tab's entry to 我的文件.
        AppRun.tap(main.findViewById(R.id.tv_my_file));
        return AppRun.started();
    }
}
