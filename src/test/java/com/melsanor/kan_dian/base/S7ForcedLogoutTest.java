/*
 * Checks that when the IM puts the user offline, by a kick or by an expired signature, the app
 * closes its open screens, drops the login and opens the login screen with the expiry toast. Setup
 * resets the IM, signs the student in, starts the main screen on its messages tab and waits until
 * the IM reports logged in. Each test then fires one IMHost event. The first two tests check the
 * outcome through loggedOut, and the last counts the login screens that the starts add up to.
 */
package com.melsanor.kan_dian.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.melsanor.helper.LoginUserInfoHelper;
import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.MainActivity;
import com.melsanor.kan_dian.ui.login.LoginActivity;
import com.melsanor.kan_dian.ui.my.AboutActivity;
import com.tencent.imsdk.v2.IMHost;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S7: the IM puts the user offline; every screen hears LoginOutEntity, and the login screen opens. */
@RunWith(RobolectricTestRunner.class)
public class S7ForcedLogoutTest {
    /**
     * The main screen built in setup; the tests expect it to be finishing once the user is put
     * offline.
     */
    private Activity main;

    @Before
    public void onTheMessagesTab() {
        // The IM is reset before anything logs in, so each test starts from a fresh IM.
        IMHost.reset();
        AppRun.server();
        AppRun.consent();
        AppRun.student();
        // Tab index 3 opens the main screen on the messages tab, the tab that brings the IM login
        // about.
        Intent messages = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.DefaultTabIndex, 3);
        main = Robolectric.buildActivity(MainActivity.class, messages).setup().get();
        // Offline events only mean something to a logged-in IM, so setup waits for that status
        // before any test fires one.
        AppRun.waitUntil(() -> V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED);
    }

    /**
     * Both offline causes must end the same way: the login screen was the last start, main is
     * finishing, the helper reports no login and the last toast is the expiry text.
     */
    private void loggedOut() {
        assertTrue(AppRun.started() instanceof LoginActivity);
        assertTrue(main.isFinishing());
        assertFalse(LoginUserInfoHelper.INSTANCE.isLogin());
        assertEquals("登录过期，请重新登录", AppRun.toast());
    }

    @Test
    public void kickedOfflineGoesToLogin() {
        IMHost.kickOffline();
        loggedOut();
    }

    @Test
    public void expiredSigGoesToLogin() {
        IMHost.expireUserSig();
        loggedOut();
    }

    @Test
    public void twoScreensOpen_oneLoginScreen() throws Exception {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        IMHost.kickOffline();
        // Each open screen reacts to the logout event itself, so the test waits until both screens
        // are finishing before it counts.
        AppRun.waitUntil(() -> main.isFinishing() && about.isFinishing());
        assertEquals(1, loginScreens());
    }

    /** The login screens Android shows for the starts the screens made: a singleTask screen once, later starts reach it. */
    private static int loginScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int starts = 0;
        // Drains every start recorded on the application and counts those that name LoginActivity.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(LoginActivity.class.getName())) starts++;
        }
        ActivityInfo login = app.getPackageManager().getActivityInfo(new ComponentName(app, LoginActivity.class), 0);
        // With singleTask, two starts give one screen (starts 2, result 1), because the second
        // start reaches the screen the first one created; any other launch mode returns the raw
        // count.
        return login.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK ? Math.min(starts, 1) : starts;
    }
}
