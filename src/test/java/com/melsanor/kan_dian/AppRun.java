package com.melsanor.kan_dian;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.melsanor.SuccessCallbacks;
import com.melsanor.comm_core.net.BaseModel;
import com.melsanor.entity.LoginUserInfo;
import com.melsanor.helper.LoginInOutHelper;
import com.melsanor.kan_dian.api.Constant;
import com.melsanor.kan_dian.api.RequestModel;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import appstub.AppServer;
import io.reactivex.Scheduler;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

/** What the tests share: the backend's stand-in, consent, a logged-in user, and waiting on the main looper. */
public final class AppRun {
    private static Application app;

    private AppRun() {
    }

    /**
     * Each test's app stands for a new process: utilcode bound to it (its provider does that on a device; Robolectric
     * makes providers only on use), and nothing of the screens that earlier tests left open: none on EventBus, and
     * none of their requests answered on this test's main looper.
     */
    private static void process() {
        if (app == RuntimeEnvironment.getApplication()) return;
        app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        Application owner = app;
        // an answer to an earlier test's request that comes after that test ended is not delivered
        RxAndroidPlugins.setMainThreadSchedulerHandler(main -> new Scheduler() {
            @Override
            public Worker createWorker() {
                Worker worker = main.createWorker();
                return new Worker() {
                    @Override
                    public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
                        return worker.schedule(() -> {
                            if (RuntimeEnvironment.application == owner) run.run();
                        }, delay, unit);
                    }

                    @Override
                    public void dispose() {
                        worker.dispose();
                    }

                    @Override
                    public boolean isDisposed() {
                        return worker.isDisposed();
                    }
                };
            }
        });
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The backend's stand-in on loopback; the app's base URL points at it. */
    public static AppServer server() {
        process();
        try {
            return AppServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user agreed to the privacy terms, and the app ran the SDK start it runs then. */
    public static void consent() {
        process();
        SPUtils.getInstance().clear(); // SPUtils still holds the last test's preferences; each test's app starts with none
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

    /** The screen the app started last, created from the app's Intent as Android creates it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T started() {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The person answers the permission request the app (AndPermission's bridge screen) started. */
    public static void answerPermissions(boolean grant) {
        Activity bridge = started();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShadowActivity.PermissionsRequest asked = shadowOf(bridge).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        bridge.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    /** What the server answered a request the app makes: its message when refused, else "ok". */
    public static <T> String answer(Consumer<SuccessCallbacks<T>> request) {
        String[] msg = new String[1];
        request.accept(new SuccessCallbacks<T>() {
            @Override
            public void onSuccess(T data) {
                msg[0] = "ok";
            }

            @Override
            public void onException(BaseModel<?> model) {
                msg[0] = model.getMsg();
            }
        });
        AppRun.waitUntil(() -> msg[0] != null);
        return msg[0];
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

    /** A person's tap: the app's clicks through RxBindingUtils drop a second one within 500 ms. */
    public static void tap(View view) {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        view.performClick();
    }

    /** The texts the screen shows, in layout order, "|" between them. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** The text of the last toast (ToastUtils writes it into a view of its own), or null. */
    public static String toast() {
        idle();
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : toast.getView() == null ? ShadowToast.getTextOfLatestToast() : text(toast.getView());
    }

    private static String text(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = text(((ViewGroup) view).getChildAt(i));
            if (text != null) return text;
        }
        return null;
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

    /** A person taps the first (add) tile of the screen's picture list; the picture picker returns the named pictures. */
    public static void pickPictures(Activity screen, int tiles, String... names) throws IOException {
        idle();
        ((RecyclerView) screen.findViewById(tiles)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_create_comm_pic).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        ClipData chosen = null;
        for (String name : names) {
            File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(picture)) {
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 4, 5, (byte) name.hashCode()});
            }
            if (chosen == null) chosen = ClipData.newRawUri("", Uri.fromFile(picture));
            else chosen.addItem(new ClipData.Item(Uri.fromFile(picture)));
        }
        Intent result = new Intent();
        result.setClipData(chosen);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, result);
    }
}
