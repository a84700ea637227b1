/*
 * Shared helper for the live-room tests. open starts the stub LiveServer, gives every shadow media
 * player a 30-minute length, and records consent and a logged-in student. started then launches
 * the course through the app's own launcher and builds the activity from the intent it queued. The
 * instance holds that VideoPlayActivity and its controller: tests call player() before looking up
 * views inside the player, and close() to destroy it. The static helpers find views and dialogs,
 * fetch pages from the stub and wait for request log lines, independent of any one activity.
 */
package com.melsanor.kan_dian.ui.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

import livestub.LiveServer;

/** Opens a course the way the app does (startVideoPlayActivityLocked) for a logged-in student. */
final class Play {
    /**
     * Kept so close can drive the lifecycle down.
     */
    final ActivityController<VideoPlayActivity> controller;
    final VideoPlayActivity activity;

    private Play(Intent intent) {
        // setup takes the activity through create, start, resume and visible, as if it had been
        // launched.
        controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        activity = controller.get();
    }

    static Play open(String courseId, String type) {
        try {
            LiveServer.start();
        } catch (java.io.IOException e) {
            // Wrapping keeps open free of a checked exception, so tests need no throws clause.
            throw new IllegalStateException(e);
        }
        // 1,800,000 ms is 30 minutes, with no preparation delay, for any source; the replay
        // clock's /30:00 comes from this value.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1_800_000, 0));
        AppRun.consent();
        AppRun.student();
        return started(courseId, type);
    }

    static Play started(String courseId, String type) {
        VideoPlayActivity.Companion.startVideoPlayActivityLocked(courseId, type, "1001", null);
        // Consumes the queued intent, so a second launch needs another call to started rather than
        // reusing this one.
        return new Play(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    Fragment player() {
        // The player fragment is added after setup, so callers must call player before the views
        // inside it exist.
        AppRun.waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.mVideoPlayContainerView) != null);
        return activity.getSupportFragmentManager().findFragmentById(R.id.mVideoPlayContainerView);
    }

    <T extends View> T view(int id) {
        // The cast to T is unchecked: a wrong type fails with ClassCastException where the caller
        // uses the result.
        return activity.findViewById(id);
    }

    void waitForText(String text) {
        try {
            AppRun.waitUntil(() -> AppRun.texts(activity).contains(text));
        } catch (AssertionError e) {
            // Rethrows with the screen's texts, so a failure shows what was on screen instead.
            throw new AssertionError("no " + text + " in " + AppRun.texts(activity));
        }
    }

    /** What a device does once a SurfaceView is on screen: its surface is created and sized. */
    void surfaceReady() {
        AppRun.waitUntil(() -> find(activity.getWindow().getDecorView(), SurfaceView.class) != null);
        SurfaceView view = find(activity.getWindow().getDecorView(), SurfaceView.class);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Iterates over a copy, because callbacks may register or remove others while they are
        // being called.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
            // Passes format 0 and a 640 by 360 size.
            callback.surfaceChanged(holder, 0, 640, 360);
        }
    }

    /** The first view of the type in the tree. */
    static <T extends View> T find(View view, Class<T> type) {
        // Searches depth-first, parent before children, so the outermost match wins; returns null
        // when no view of the type exists.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Waits until the showing dialog holds the view. */
    static Dialog dialogWith(int id) {
        // Only the latest dialog is checked, so a later dialog without this view keeps the wait
        // going.
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The page at the url, as the web view would get it. */
    static String fetch(String url) {
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            // \\A matches only at the start of input, so next returns the whole body; an empty
            // body makes next throw NoSuchElementException.
            return in.useDelimiter("\\A").next();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the app has sent a request naming this (its requests are logged). */
    static void requested(String part) {
        // Only log lines that also contain the request path marker count, so other logs naming the
        // event do not satisfy the wait.
        AppRun.waitUntil(() -> ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains("index.php?r=") && item.msg.contains(part)));
    }

    void close() {
        // Pause, stop and destroy run in lifecycle order; idle then runs any work the teardown
        // posted.
        controller.pause().stop().destroy();
        AppRun.idle();
    }
}
