package com.tencent.liteav.demo.play.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/**
 * Dialogs of the live-class screens.
 */
public class DialogUtils {

    public interface onClick {
        void sure();
    }

    /** Tells the live class has ended; the button runs the click. */
    public static void exit(Context context, onClick click) {
        new AlertDialog.Builder(context).setMessage("直播已结束").setCancelable(false)
                .setPositiveButton("退出", (d, w) -> click.sure()).show();
    }

    /** Tells the chat connection was lost; the button closes the screen. */
    public static void offLine(Context context) {
        new AlertDialog.Builder(context).setMessage("您已掉线，请重新进入直播间").setCancelable(false)
                .setPositiveButton("确定", (d, w) -> {
                    if (context instanceof Activity) ((Activity) context).finish();
                }).show();
    }
}
