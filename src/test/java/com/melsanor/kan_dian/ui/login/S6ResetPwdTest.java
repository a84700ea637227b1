/*
 * Tests the forgotten-password flow. Setup goes from PwdLoginActivity's forgot link to
 * ResetPhoneActivity, enters TEL, and moves on to ResetLoginPwdActivity, waiting for the type-3
 * code and the send toast. submit fills the code, the password and its repeat, then taps the
 * button. The tests check the mismatch, password-rule and wrong-code toasts, and that a successful
 * reset lets AppRun.login sign in with the new password.
 */
package com.melsanor.kan_dian.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import appstub.AppServer;

/** S6: "忘记密码": ResetPhoneActivity, then ResetLoginPwdActivity with the code of type 3 and the new password. */
@RunWith(RobolectricTestRunner.class)
public class S6ResetPwdTest {
    private static final String TEL = "13600000004";
    private AppServer server;
    private Activity phone;
    private Activity reset;

    @Before
    public void resetScreen() {
        server = AppRun.server();
        AppRun.consent();
        // Built directly, since the reset flow starts at this screen's forgot-password link.
        Activity pwd = Robolectric.buildActivity(PwdLoginActivity.class).setup().get();
        pwd.findViewById(R.id.tv_forget_password).performClick();
        phone = AppRun.started();
        ((TextView) phone.findViewById(R.id.et_pw_login_input_phone)).setText(TEL);
        // Eleven digits enable the next button.
        assertTrue(phone.findViewById(R.id.tv_reset_pwd_next).isEnabled());
        phone.findViewById(R.id.tv_reset_pwd_next).performClick();
        reset = AppRun.started();
        // the code is stored before the app hears back: the app's 发送成功 comes after it
        AppRun.waitUntil(() -> server.smsCode(TEL, 3) != null && "发送成功".equals(AppRun.toast()));
    }

    private void submit(String code, String password, String again) {
        ((TextView) reset.findViewById(R.id.et_pw_login_input_phone)).setText(code);
        ((TextView) reset.findViewById(R.id.psd_login_et)).setText(password);
        ((TextView) reset.findViewById(R.id.psd_login_re_et)).setText(again);
        AppRun.tap(reset.findViewById(R.id.tv_pw_login));
    }

    @Test
    public void newPasswordHoldsForTheNextLogin() {
        // The code stored for TEL under type 3 is the valid one.
        submit(server.smsCode(TEL, 3), "newpass99", "newpass99");
        AppRun.waitUntil(reset::isFinishing);
        assertEquals("修改成功", AppRun.toast());
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        // Feeds the reset screen's RESULT_OK back to the phone screen, which then finishes too.
        shadowOf(phone).receiveResult(reset.getIntent(), Activity.RESULT_OK, null);
        assertTrue(phone.isFinishing());
        // The new password works for a fresh login; 1004 is TEL's user id.
        assertEquals(1004, AppRun.login(TEL, "newpass99").getUserId());
    }

    @Test
    public void passwordsMustMatchFollowTheRuleAndCarryTheCode() {
        submit(server.smsCode(TEL, 3), "newpass99", "newpass98");
        assertEquals("两次输入密码不一致，请重新输入", AppRun.toast());
        // newpassword matches in both fields but is letters only, so it fails the
        // digits-and-letters rule.
        submit(server.smsCode(TEL, 3), "newpassword", "newpassword");
        assertEquals("密码为6-12位数字+字母", AppRun.toast());
        // Any code but the stored one. Getting the server's wrong-code message shows the local
        // checks passed and the request was sent.
        submit("0000".equals(server.smsCode(TEL, 3)) ? "1111" : "0000", "newpass99", "newpass99");
        AppRun.waitUntil(() -> "验证码错误".equals(AppRun.toast()));
    }
}
