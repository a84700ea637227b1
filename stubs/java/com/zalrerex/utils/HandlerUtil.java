/*
 * Runs inline on the main thread, else posts.
 */
package com.zalrerex.utils;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the vendor live SDK's main-thread helper. */
public class HandlerUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
