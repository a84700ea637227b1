/** Stand-in for TUIKit's TUIKitLog: logs through android.util.Log. */
package com.tencent.qcloud.tim.uikit.utils;

import android.util.Log;

public class TUIKitLog {
    public static void i(String tag, String msg) {
        Log.i("TUIKit-" + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e("TUIKit-" + tag, msg);
    }
}
