package com.melsanor.kan_dian.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import androidx.lifecycle.Lifecycle;

import com.melsanor.entity.LoginUserInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import appstub.AppServer;
import io.reactivex.subjects.PublishSubject;

/** S4: an SMS code is requested, then the login with it returns the user (KanDianApp is not built yet). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class S4SmsLoginTest {
    private static final String TEL = "13800000001";
    private static AppServer server;
    private final PublishSubject<Lifecycle.Event> lifecycle = PublishSubject.create();

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppServer.start();
    }

    @Test
    public void smsCodeLogsIn() throws Exception {
        RequestModel model = new RequestModel();
        Answer<String> sent = new Answer<>();
        model.onLoginSms(TEL, 2, lifecycle, sent);
        assertNull(sent.get().exception);
        String code = server.smsCode(TEL, 2);
        assertNotNull(code);

        Answer<LoginUserInfo> login = new Answer<>();
        model.onLogin(TEL, code, "sms", null, lifecycle, login);
        LoginUserInfo user = login.get().data;
        assertEquals(1001, user.getUserId());
        assertEquals("示例学员", user.getNickname());
        assertEquals(TEL, user.getFullTel());
        assertFalse(user.getSessionKey().isEmpty());
    }

    @Test
    public void wrongCodeReachesOnException() throws Exception {
        RequestModel model = new RequestModel();
        Answer<String> sent = new Answer<>();
        model.onLoginSms(TEL, 2, lifecycle, sent);
        sent.get();
        String wrong = server.smsCode(TEL, 2).equals("0000") ? "1111" : "0000";

        Answer<LoginUserInfo> login = new Answer<>();
        model.onLogin(TEL, wrong, "sms", null, lifecycle, login);
        assertNull(login.get().data);
        assertEquals("验证码错误", login.exception.getMsg());
    }
}
