/** Stand-in for TUIKit's BackgroundTasks: runs work on the main thread. */
package com.tencent.qcloud.tim.uikit.utils;

import android.os.Handler;
import android.os.Looper;

public class BackgroundTasks {
    private static final BackgroundTasks INSTANCE = new BackgroundTasks();

    public static BackgroundTasks getInstance() {
        return INSTANCE;
    }

    public void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
