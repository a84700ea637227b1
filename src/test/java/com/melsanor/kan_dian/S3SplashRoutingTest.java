/*
 * Checks where SplashActivity goes once consent is stored. With storage granted and nobody logged
 * in, it opens LoginActivity and finishes. With a logged-in student, it opens MainActivity even
 * after the storage request is refused. Both tests also ask the AppServer which user the device
 * was reported under: empty when logged out, "1001" for the student.
 */
package com.melsanor.kan_dian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.blankj.utilcode.util.SPUtils;
import com.melsanor.comm_core.utils.CommonUtils;
import com.melsanor.kan_dian.ui.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appstub.AppServer;

/** S3: after consent the splash reports the device, asks for storage and opens login or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class S3SplashRoutingTest {
    private AppServer server;

    @Before
    public void consented() {
        SPUtils.getInstance().clear();
        server = AppRun.server();
        AppRun.consent();
    }

    @Test
    public void loggedOutGoesToLogin() {
        // Granting both permissions up front means no request is shown, so routing goes on right
        // after setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(AppRun.started() instanceof LoginActivity);
        assertTrue(splash.isFinishing());
        assertEquals("", server.deviceUser(CommonUtils.getUniqueID()));
    }

    @Test
    public void loggedInGoesToMainAlsoWhenStorageIsDenied() {
        AppRun.student();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Answering false refuses the storage request; routing must still reach the main screen.
        AppRun.answerPermissions(false);
        assertTrue(AppRun.started() instanceof MainActivity);
        assertEquals("1001", server.deviceUser(CommonUtils.getUniqueID()));
    }
}
