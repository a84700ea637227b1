/*
 * Keeps at most one non-cancelable spinner dialog per activity in a static map. show skips null,
 * finishing or already-covered activities, and dismiss takes the entry out of the map before
 * closing its dialog. A lifecycle callback on the application drops the entry when the activity is
 * destroyed.
 */
package com.melsanor.comm_core.weight;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ProgressBar;

import java.util.Map;
import java.util.WeakHashMap;

/** One loading dialog per screen; null or finishing screens are passed over. */
public class ViewLoading {
    /**
     * Weak keys let an activity be collected even if its entry is never removed.
     */
    private static final Map<Activity, Dialog> DIALOGS = new WeakHashMap<>();
    private static Application sWatchedApp;

    private static void watchDestroy(Application app) {
        // The callback is registered once per Application; a second call with the same one returns
        // early.
        if (sWatchedApp == app) {
            return;
        }
        sWatchedApp = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) {
                // The entry is dropped here without dismissing its dialog.
                DIALOGS.remove(a);
            }
        });
    }

    public static void show(Activity activity) {
        if (activity == null || activity.isFinishing() || DIALOGS.containsKey(activity)) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        // Back presses and outside taps cannot close it; only dismiss can.
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        watchDestroy(activity.getApplication());
        DIALOGS.put(activity, dialog);
    }

    public static void dismiss(Activity activity) {
        Dialog dialog = activity == null ? null : DIALOGS.remove(activity);
        // A dialog on a destroyed activity is not dismissed, but its map entry is already gone.
        if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
    }
}
