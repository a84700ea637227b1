package com.melsanor.kan_dian.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.melsanor.helper.LoginUserInfoHelper;
import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.MainActivity;
import com.melsanor.kan_dian.ui.login.LoginActivity;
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
    private Activity main;

    @Before
    public void onTheMessagesTab() {
        IMHost.reset();
        AppRun.server();
        AppRun.consent();
        AppRun.student();
        Intent messages = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.DefaultTabIndex, 3);
        main = Robolectric.buildActivity(MainActivity.class, messages).setup().get();
        AppRun.waitUntil(() -> V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED);
    }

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
}
