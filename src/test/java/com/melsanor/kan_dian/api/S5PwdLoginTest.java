package com.melsanor.kan_dian.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** S5: the password login returns the user; a wrong password reaches onException with the server's message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class S5PwdLoginTest {
    private static final String TEL = "13900000002";
    private final PublishSubject<Lifecycle.Event> lifecycle = PublishSubject.create();

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void passwordLogsIn() throws Exception {
        Answer<LoginUserInfo> login = new Answer<>();
        new RequestModel().onLogin(TEL, null, "pwd", "study2024", lifecycle, login);
        LoginUserInfo user = login.get().data;
        assertEquals(1002, user.getUserId());
        assertEquals("学员二", user.getNickname());
        assertEquals("139****0002", user.getTel());
        assertFalse(user.getSessionKey().isEmpty());
    }

    @Test
    public void wrongPasswordReachesOnException() throws Exception {
        Answer<LoginUserInfo> login = new Answer<>();
        new RequestModel().onLogin(TEL, null, "pwd", "study2025", lifecycle, login);
        assertNull(login.get().data);
        assertEquals("手机号或密码错误", login.exception.getMsg());
    }
}
