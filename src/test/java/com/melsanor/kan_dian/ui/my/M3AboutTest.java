/*
 * Opens AboutActivity for a logged-in student and checks its text and where one link leads.
 */
package com.melsanor.kan_dian.ui.my;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.blankj.utilcode.util.AppUtils;
import com.melsanor.comm_core.web.WebViewActivity;
import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** M3: about shows the version, that it is the latest, and opens the agreements. */
@RunWith(RobolectricTestRunner.class)
public class M3AboutTest {
    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void M3_versionIsLatestAndAgreementsOpen() {
        AppRun.consent();
        AppRun.student();
        View root = Screens.open(AboutActivity.class).getWindow().getDecorView();
        // The shown version must match the name AppUtils reads from the app's package.
        Screens.shows(root, AppUtils.getAppVersionName());
        Screens.shows(root, "当前已是最新版本");
        Screens.click(root, "隐私政策");
        // The web screen's title extra carries the label of the tapped item.
        assertEquals("隐私政策", Screens.started(WebViewActivity.class).getStringExtra("title"));
    }
}
