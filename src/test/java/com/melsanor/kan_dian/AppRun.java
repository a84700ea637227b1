package com.melsanor.kan_dian;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.SPUtils;
import com.melsanor.SuccessCallbacks;
import com.melsanor.entity.LoginUserInfo;
import com.melsanor.helper.LoginInOutHelper;
import com.melsanor.kan_dian.api.Constant;
import com.melsanor.kan_dian.api.RequestModel;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import appstub.AppServer;
import io.reactivex.subjects.PublishSubject;

/** What the tests share: the backend's stand-in, consent, a logged-in user, and waiting on the main looper. */
public final class AppRun {
    private AppRun() {
    }

    /** The backend's stand-in on loopback; the app's base URL points at it. */
    public static AppServer server() {
        try {
            return AppServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user agreed to the privacy terms, and the app ran the SDK start it runs then. */
    public static void consent() {
        // what utilcodex's UtilsFileProvider does at each start (a test's app is new, Utils' static one is not)
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication());
        SPUtils.getInstance().put(Constant.Companion.getISREAD(), true);
        ((KanDianApp) RuntimeEnvironment.getApplication()).initSdk();
    }

    /** Logs in by password through the app's own request, and stores the user as the login screen does. */
    public static LoginUserInfo login(String tel, String pwd) {
        server();
        LoginUserInfo[] user = new LoginUserInfo[1];
        new RequestModel().onLogin(tel, null, "pwd", pwd, PublishSubject.<Lifecycle.Event>create(), new SuccessCallbacks<LoginUserInfo>() {
            @Override
            public void onSuccess(LoginUserInfo data) {
                LoginInOutHelper.INSTANCE.onLoginIn(data);
                user[0] = data;
            }
        });
        waitUntil(() -> user[0] != null);
        return user[0];
    }

    /** The first seeded student (1001: a training camp and a series course). */
    public static LoginUserInfo student() {
        return login("13800000001", "kandian123");
    }

    /** Runs the main looper (and lets time pass) until the condition holds or 10 s are up. */
    public static void waitUntil(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs what is due on the main looper, and what falls due in the next 100 ms. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The texts the screen shows, in layout order, "|" between them. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    public static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
