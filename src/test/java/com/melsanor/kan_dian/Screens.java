package com.melsanor.kan_dian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsanor.entity.LoginUserInfo;
import com.melsanor.helper.LoginUserInfoHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** What the home and my-tab tests share: screens opened and closed again, views found by their text, clicks. */
public final class Screens {
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private Screens() {
    }

    /** Creates, starts and resumes the screen as the system would for the intent. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPEN.add(controller);
        return controller.get();
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Shows the fragment on a screen of its own (for fragments nothing in the app hosts). */
    public static <T extends Fragment> T host(T fragment) {
        open(FragmentActivity.class).getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** Opens the screen the app started last, which must be of the type. */
    public static <T extends Activity> T openStarted(Class<T> type) {
        Intent next = started(type);
        return open(type, next);
    }

    /** The intent the app started last (waiting for one), which must be for the type. */
    public static Intent started(Class<?> type) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        AppRun.waitUntil(() -> app.peekNextStartedActivity() != null);
        Intent next = app.getNextStartedActivity();
        for (Intent i = next; i != null; i = app.getNextStartedActivity()) {
            next = i;
        }
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Destroys every screen opened (their fragments leave the event bus). */
    public static void closeAll() {
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            try {
                OPEN.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed
            }
        }
        OPEN.clear();
    }

    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        AppRun.texts(view, out);
        return out.toString();
    }

    /** Waits until the view shows the text. */
    public static void shows(View view, String text) {
        AppRun.waitUntil(() -> texts(view).contains(text));
    }

    /** Clicks the view showing the text, or the nearest parent of it that takes clicks (a list row). */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppRun.idle();
    }

    /** The list row (a RecyclerView's child) that shows the text. */
    public static View row(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The fragment of the type among the activity's fragments and their children. */
    public static <T> T fragment(FragmentActivity activity, Class<T> type) {
        return found(() -> search(activity.getSupportFragmentManager(), type), type);
    }

    /** The fragment of the type among the parent's children and theirs. */
    public static <T> T fragment(Fragment parent, Class<T> type) {
        return found(() -> search(parent.getChildFragmentManager(), type), type);
    }

    /** Waits for the fragment (screens swap theirs in once a request answers). */
    private static <T> T found(Supplier<T> search, Class<T> type) {
        try {
            AppRun.waitUntil(() -> search.get() != null);
        } catch (AssertionError e) {
            throw new AssertionError("no " + type.getSimpleName());
        }
        return search.get();
    }

    private static <T> T search(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T child = f.isAdded() ? search(f.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    /** What the stand-in server answers the logged-in user for the route and its parameters, e.g. "message/list&page=2". */
    public static String server(String route) {
        LoginUserInfo user = LoginUserInfoHelper.INSTANCE.getUserInfo();
        try (InputStream in = new URL(AppRun.server().base() + "index.php?r=" + route + "&userId=" + user.getUserId()
                + "&sessionKey=" + user.getSessionKey()).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the latest toast shows the text. */
    public static void toast(String text) {
        try {
            AppRun.waitUntil(() -> text.equals(AppRun.toast()));
        } catch (AssertionError e) {
            assertEquals(text, AppRun.toast());
        }
    }
}
