/*
 * Drives the SMS login flow through real activities under Robolectric. Each test builds
 * LoginActivity after the shared server and consent setup, types a phone number and taps the
 * get-code button, then follows the CaptchaActivity that tap starts. To finish the login, the test
 * types back the code the server holds for the number. To reach the error path, it sends a code
 * chosen to differ from that one instead. The countdown test swaps the RxJava computation
 * scheduler for a TestScheduler, so time moves only when the test advances it, and the @After hook
 * resets the RxJava plugins so that swap never leaks into later tests.
 */
package com.melsanor.kan_dian.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.melsanor.entity.LoginUserInfo;
import com.melsanor.helper.LoginUserInfoHelper;
import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.MainActivity;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.api.RequestModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

import appstub.AppServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import io.reactivex.subjects.PublishSubject;

/** S4: SMS login: the phone on LoginActivity, the code the stand-in sent on CaptchaActivity, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class S4SmsLoginTest {
    /**
     * Used by the success and countdown tests. The wrong-code test uses its own number, for the
     * reason given in its comment.
     */
    private static final String TEL = "13800000001";
    private AppServer server;
    private Activity login;

    @Before
    public void loginScreen() {
        server = AppRun.server();
        AppRun.consent();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void clock() {
        RxJavaPlugins.reset();
    }

    private void askCode(String tel) {
        ((TextView) login.findViewById(R.id.tv_login_phone)).setText(tel);
        login.findViewById(R.id.tv_login_getcode).performClick();
    }

    /** The code the stand-in sent to tel, once the request has reached it. */
    private String code(String tel) {
        // Type 2 is the code type this SMS flow is stored under; the reset test reads type 3. The
        // second read returns the value the wait saw as non-null.
        AppRun.waitUntil(() -> server.smsCode(tel, 2) != null);
        return server.smsCode(tel, 2);
    }

    @Test
    public void smsCodeLogsInToTheMainScreen() {
        // Ticks the agreement box first. Without it, the get-code tap only shows the agreement
        // toast, as agreementAndPhoneFormatAreChecked shows.
        login.findViewById(R.id.iv_login_xy).performClick();
        askCode(TEL);
        // started() yields the activity the tap launched, and that activity's intent must carry
        // the number under the phone extra.
        Activity captcha = AppRun.started();
        assertEquals(TEL, captcha.getIntent().getStringExtra("phone"));
        ((TextView) captcha.findViewById(R.id.scv_login_code_input)).setText(code(TEL));

        // No button is tapped after the code is typed, so filling the code input by itself
        // completes the login.
        assertTrue(AppRun.started() instanceof MainActivity);
        // 1001 is the user id the server returns for TEL.
        assertEquals(1001, LoginUserInfoHelper.INSTANCE.getUserInfo().getUserId());
        assertTrue(captcha.isFinishing());
        assertTrue(login.isFinishing());
        // the main screen's requests carry the session key, which their log lines leave out
        String key = LoginUserInfoHelper.INSTANCE.getUserInfo().getSessionKey();
        // Waits for the app-version request's log line, so at least one request has been logged
        // before the check that no line contains the key.
        AppRun.waitUntil(() -> ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains("r=app-version/info")));
        assertTrue(ShadowLog.getLogs().stream().noneMatch(item -> item.msg.contains(key)));
    }

    @Test
    public void wrongCodeReachesTheErrorPathWithTheServersMessage() {
        login.findViewById(R.id.iv_login_xy).performClick();
        // another number than the other tests', since the app resends to a number only after its countdown
        askCode("13900000002");
        Activity captcha = AppRun.started();
        // Picks a code that always differs from the one sent: 0000, unless 0000 is the real code,
        // in which case 1111.
        String code = code("13900000002").equals("0000") ? "1111" : "0000";
        // Calls RequestModel.onLogin directly with type sms and a fresh lifecycle subject. answer
        // hands it the callback, and what reaches that callback must be the server's wrong-code
        // text.
        assertEquals("验证码错误", AppRun.<LoginUserInfo>answer(cb ->
                new RequestModel().onLogin("13900000002", code, "sms", null, PublishSubject.create(), cb)));
        // The captcha screen stays open after the failed login.
        assertFalse(captcha.isFinishing());
    }

    @Test
    public void agreementAndPhoneFormatAreChecked() {
        // The agreement is not ticked yet, so asking for a code only shows the agreement toast.
        askCode(TEL);
        assertEquals("请仔细阅读用户协议和隐私政策", AppRun.toast());
        login.findViewById(R.id.iv_login_xy).performClick();
        askCode("2380000000");
        // Ten digits leave the get-code button unclickable, so this tap does nothing.
        assertFalse(login.findViewById(R.id.tv_login_getcode).isClickable());
        // Eleven digits pass the length gate, but a number starting with 2 gets the phone-format
        // toast.
        askCode("23800000001");
        assertEquals("请输入正确的手机号格式", AppRun.toast());
        AppRun.idle();
        // None of the three attempts may have started a screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void codeCanBeSentAgainAfter60Seconds() {
        TestScheduler clock = new TestScheduler();
        // Every computation-scheduler lookup now returns clock, so the countdown moves only on
        // advanceTimeBy and triggerActions.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        // Set before the activity is built, so its first countdown runs for 60 seconds.
        CaptchaActivity.Companion.setTIME(60);
        Activity captcha = Robolectric.buildActivity(CaptchaActivity.class, new Intent().putExtra("phone", TEL)).setup().get();
        TextView again = captcha.findViewById(R.id.tv_login_getcode);
        // After 59 of 60 seconds, one second is left, and the label shows 1s.
        clock.advanceTimeBy(59, TimeUnit.SECONDS);
        AppRun.idle();
        assertEquals("重新发送(1s)", again.getText().toString());
        String before = server.smsCode(TEL, 2);
        again.performClick();
        AppRun.idle();
        // A tap during the countdown sends nothing, so the stored code is unchanged.
        assertEquals(before, server.smsCode(TEL, 2));

        // The last second ends the countdown, and the label loses its seconds.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        AppRun.idle();
        assertEquals("重新发送", again.getText().toString());
        again.performClick();
        AppRun.waitUntil(() -> "发送成功".equals(AppRun.toast()));
        // The resend stored a new code in place of the old one.
        assertNotEquals(before, server.smsCode(TEL, 2));
        // triggerActions runs the tasks due at the current virtual time without moving it, so the
        // restarted countdown shows the full 60s.
        clock.triggerActions();
        AppRun.idle();
        assertEquals("重新发送(60s)", again.getText().toString());
    }
}
