/*
 * Tests SettingActivity's two confirm-then-leave actions. settings logs an account in to the app
 * and the IM SDK, opens the settings screen and keeps it in setting. confirm taps an item, then a
 * button on the TwoButtonDialog it shows. After each action the login screen must start. The old
 * user is then saved back so the next user/info request carries the old session, which the server
 * must refuse.
 */
package com.melsanor.kan_dian.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.melsanor.entity.LoginUserInfo;
import com.melsanor.helper.LoginUserInfoHelper;
import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.Screens;
import com.melsanor.kan_dian.api.RequestModel;
import com.melsanor.kan_dian.dialog.TwoButtonDialog;
import com.melsanor.kan_dian.ui.login.LoginActivity;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.subjects.PublishSubject;

/** M2: logging out after confirming ends the session, the IM login and the local user, and shows the login screen. */
@RunWith(RobolectricTestRunner.class)
public class M2SettingTest {
    @After
    public void close() {
        Screens.closeAll();
    }

    private SettingActivity setting;

    private View settings(String tel) {
        AppRun.consent();
        AppRun.login(tel, "study2024");
        // Logs in to the IM SDK with the phone as the user id, so the logout can be seen to end
        // that login. idle lets the login settle.
        V2TIMManager.getInstance().login(tel, "sig", null);
        AppRun.idle();
        setting = Screens.open(SettingActivity.class);
        return setting.getWindow().getDecorView();
    }

    private void confirm(View root, String item, String button) {
        Screens.click(root, item);
        // The button label differs per action: 确定 for logout and 确认 for cancellation.
        Screens.click(Screens.fragment(setting, TwoButtonDialog.class).requireView(), button);
    }

    @Test
    public void M2_logoutAfterConfirming() {
        View root = settings("13900000002");
        // Kept before logging out so the old session can be restored afterwards.
        LoginUserInfo user = LoginUserInfoHelper.INSTANCE.getUserInfo();
        confirm(root, "退出登录", "确定");
        Screens.started(LoginActivity.class);
        assertFalse(LoginUserInfoHelper.INSTANCE.isLogin());
        // The IM login must end as well.
        assertEquals(V2TIMManager.V2TIM_STATUS_LOGOUT, V2TIMManager.getInstance().getLoginStatus());
        LoginUserInfoHelper.INSTANCE.saveUserInfo(user);
        // The restored session now gets code 401.
        assertTrue(Screens.server("user/info").contains("\"code\":401"));
    }

    @Test
    public void cancelAccountAfterConfirming() {
        View root = settings("13500000005");
        LoginUserInfo user = LoginUserInfoHelper.INSTANCE.getUserInfo();
        confirm(root, "注销账号", "确认");
        Screens.started(LoginActivity.class);
        LoginUserInfoHelper.INSTANCE.saveUserInfo(user);
        assertTrue(Screens.server("user/info").contains("账号已注销"));
        // A password login to the cancelled account gets the same cancelled message.
        assertEquals("账号已注销", AppRun.<LoginUserInfo>answer(done -> new RequestModel().onLogin("13500000005", null, "pwd", "study2024",
                PublishSubject.<Lifecycle.Event>create(), done)));
    }
}
