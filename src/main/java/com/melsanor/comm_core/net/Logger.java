/*
 * Writes debug messages under one fixed tag; a null message prints as "null".
 */
package com.melsanor.comm_core.net;

import android.util.Log;

public class Logger {
    private static final String TAG = "comm_core";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
