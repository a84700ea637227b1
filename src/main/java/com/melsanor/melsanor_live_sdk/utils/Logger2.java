/*
 * Sends messages to android.util.Log under one shared tag prefix, which stays "live_sdk" until
 * init replaces it. The tagged variants append "_" and the tag, so tag "ws" logs under
 * "live_sdk_ws".
 */
package com.melsanor.melsanor_live_sdk.utils;

import android.util.Log;

import java.util.Arrays;

/**
 * SDK 日志：统一加上 init 时给出的标签前缀。
 */
public class Logger2 {
    private static String prefix = "live_sdk";

    public static void init(String tag) {
        prefix = tag;
    }

    public static void debug(String msg) {
        Log.d(prefix, msg);
    }

    public static void debug(String tag, Object... msgs) {
        Log.d(prefix + "_" + tag, join(msgs));
    }

    public static void info(String tag, Object... msgs) {
        Log.i(prefix + "_" + tag, join(msgs));
    }

    /**
     * The log message is the throwable's toString, and the full stack trace is attached as well.
     */
    public static void error(Throwable t) {
        Log.e(prefix, String.valueOf(t), t);
    }

    public static void error(String tag, Object... msgs) {
        Log.e(prefix + "_" + tag, join(msgs));
    }

    public static void errorUntagged(String msg) {
        Log.e(prefix, msg);
    }

    public static void log(String msg) {
        Log.v(prefix, msg);
    }

    public static void logWithTag(String tag, String msg) {
        Log.v(prefix + "_" + tag, msg);
    }

    public static void logException(Exception e) {
        Log.w(prefix, e);
    }

    private static String join(Object[] msgs) {
        // A single argument prints as itself; several or none print in array form, so ("a", 1)
        // gives "[a, 1]" and no arguments gives "[]".
        return msgs.length == 1 ? String.valueOf(msgs[0]) : Arrays.toString(msgs);
    }
}
