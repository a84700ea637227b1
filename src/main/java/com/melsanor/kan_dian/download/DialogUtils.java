package com.melsanor.kan_dian.download;

import android.app.AlertDialog;
import android.content.Context;

/** The download screens' confirmations. */
public class DialogUtils {

    public interface onClick {
        void sure();
    }

    /** Asks before the chosen downloads are deleted; sure() runs on yes. */
    public static void deleteFile(Context context, onClick click) {
        new AlertDialog.Builder(context).setMessage("确定删除所选内容吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", (d, w) -> click.sure()).show();
    }
}
