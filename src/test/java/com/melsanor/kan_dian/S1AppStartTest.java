/*
 * Checks application start-up under Robolectric. The first test clears the stored preferences, the
 * shared HTTP parameter map and the static DAO session, then reruns onCreate. It expects
 * appContext to be set, the database to open at kandian.db and no "platform" parameter yet. The
 * second test opens a screen that uses the common title bar and checks that its title is bold and
 * its left icon finishes the screen.
 */
package com.melsanor.kan_dian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.melsanor.comm_core.net.HttpUtils;
import com.melsanor.kan_dian.db.utils.DbHelper;
import com.melsanor.kan_dian.ui.home.activity.SysMsgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S1: KanDianApp from the manifest: its database, SDKs held back until consent, the title-bar hook. */
@RunWith(RobolectricTestRunner.class)
public class S1AppStartTest {
    @Test
    public void firstLaunchOpensTheDatabaseAndWaitsForConsent() {
        KanDianApp app = (KanDianApp) RuntimeEnvironment.getApplication();
        // Clearing all three first makes onCreate run as on a first launch, and shows that the
        // session and the map contents come from this call rather than an earlier test.
        SPUtils.getInstance().clear();
        HttpUtils.getHashMap().clear();
        DbHelper.mDaoSession = null;
        app.onCreate();
        assertSame(app, KanDianApp.appContext);
        assertTrue(DbHelper.mDaoSession.getDatabase().getRawDatabase().toString().endsWith("/kandian.db"));
        // With no consent stored, the consent-driven setup has not run, so the "platform"
        // parameter that agreeing adds is absent.
        assertFalse(HttpUtils.getHashMap().containsKey("platform"));
    }

    @Test
    public void screensWithTheCommonTitleGetBoldTitleAndBack() {
        AppRun.server();
        Activity screen = Robolectric.buildActivity(SysMsgActivity.class).setup().get();
        TextView title = screen.findViewById(com.melsanor.kandian_lib.R.id.tv_title);
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
        assertFalse(screen.isFinishing());
        screen.findViewById(com.melsanor.kandian_lib.R.id.iv_title_left).performClick();
        assertTrue(screen.isFinishing());
    }
}
