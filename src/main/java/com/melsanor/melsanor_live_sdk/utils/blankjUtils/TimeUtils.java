/*
 * Converts a Date to epoch milliseconds, and milliseconds to text in utilcode's default date
 * pattern.
 */
package com.melsanor.melsanor_live_sdk.utils.blankjUtils;

import java.util.Date;

/**
 * 转调 utilcodex 的 TimeUtils。
 */
public class TimeUtils {
    public static long date2Millis(Date date) {
        return com.blankj.utilcode.util.TimeUtils.date2Millis(date);
    }

    public static String millis2String(long millis) {
        return com.blankj.utilcode.util.TimeUtils.millis2String(millis);
    }
}
