/*
 * Adds or clears the keep-screen-on flag on an Activity's window; any other Context, including
 * null, is ignored.
 */
package com.melsanor.melsanor_live_sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * 在房间内保持屏幕常亮（界面为 Activity 时）。
 */
public class ScreenWakeLock {
    private static final ScreenWakeLock instance = new ScreenWakeLock();

    public static ScreenWakeLock getInstance() {
        return instance;
    }

    /**
     * The flag belongs to the window, so it lasts until release is called with that same Activity
     * or until the window goes away.
     */
    public void acquire(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void release(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
