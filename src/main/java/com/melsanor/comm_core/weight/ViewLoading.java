package com.melsanor.comm_core.weight;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

import java.util.Map;
import java.util.WeakHashMap;

/** One loading dialog per screen; null or finishing screens are passed over. */
public class ViewLoading {
    private static final Map<Activity, Dialog> DIALOGS = new WeakHashMap<>();

    public static void show(Activity activity) {
        if (activity == null || activity.isFinishing() || DIALOGS.containsKey(activity)) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        DIALOGS.put(activity, dialog);
    }

    public static void dismiss(Activity activity) {
        Dialog dialog = activity == null ? null : DIALOGS.remove(activity);
        if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
    }
}
