/*
 * Tests password login. Setup opens LoginActivity, taps its password-login link and keeps the
 * PwdLoginActivity that tap started. Each test fills the phone and password fields through enter
 * and submits with AppRun.tap on the login button. The tests then check the button's enabled
 * state, the agreement and password-rule toasts, the result returned and which screens finish.
 */
package com.melsanor.kan_dian.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.melsanor.helper.LoginUserInfoHelper;
import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.MainActivity;
import com.melsanor.kan_dian.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S5: password login from LoginActivity's "密码登录": PwdLoginActivity, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class S5PwdLoginTest {
    private Activity login;
    private Activity pwd;

    @Before
    public void pwdLoginScreen() {
        AppRun.server();
        AppRun.consent();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.mTvGoToPwdLogin).performClick();
        pwd = AppRun.started();
    }

    private void enter(String tel, String password) {
        ((TextView) pwd.findViewById(R.id.et_pw_login_input_phone)).setText(tel);
        ((TextView) pwd.findViewById(R.id.psd_login_et)).setText(password);
    }

    @Test
    public void passwordLogsInToTheMainScreen() {
        pwd.findViewById(R.id.iv_pwd_login_xy).performClick();
        enter("13900000002", "study2024");
        AppRun.tap(pwd.findViewById(R.id.tv_pw_login));

        assertTrue(AppRun.started() instanceof MainActivity);
        // 1002 is the user id for 13900000002.
        assertEquals(1002, LoginUserInfoHelper.INSTANCE.getUserInfo().getUserId());
        // The password screen returns RESULT_OK, and both it and LoginActivity finish once
        // MainActivity starts.
        assertEquals(Activity.RESULT_OK, shadowOf(pwd).getResultCode());
        assertTrue(pwd.isFinishing());
        assertTrue(login.isFinishing());
    }

    @Test
    public void lengthsEnableTheButtonAndContentIsChecked() {
        // Ten phone digits keep the button disabled even with a valid password.
        enter("1390000000", "study2024");
        assertFalse(pwd.findViewById(R.id.tv_pw_login).isEnabled());
        // Five password characters keep it disabled as well.
        enter("13900000002", "stu24");
        assertFalse(pwd.findViewById(R.id.tv_pw_login).isEnabled());
        // Eleven digits and eight characters enable the button. The all-digit password still fails
        // the content rule, which is checked only after the agreement.
        enter("13900000002", "12345678");
        assertTrue(pwd.findViewById(R.id.tv_pw_login).isEnabled());
        AppRun.tap(pwd.findViewById(R.id.tv_pw_login));
        // The agreement is checked before the password content, so this toast comes first.
        assertEquals("请仔细阅读用户协议和隐私政策", AppRun.toast());
        pwd.findViewById(R.id.iv_pwd_login_xy).performClick();
        AppRun.tap(pwd.findViewById(R.id.tv_pw_login));
        assertEquals("密码为6-12位数字+字母", AppRun.toast());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        pwd.findViewById(R.id.iv_pwd_login_xy).performClick();
        // study2025 differs by one digit from the account's study2024, so the server refuses it.
        enter("13900000002", "study2025");
        AppRun.tap(pwd.findViewById(R.id.tv_pw_login));
        AppRun.waitUntil(() -> "手机号或密码错误".equals(AppRun.toast()));
        // The refusal starts no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
