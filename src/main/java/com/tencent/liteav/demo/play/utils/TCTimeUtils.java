package com.tencent.liteav.demo.play.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time labels of the chat list; every time is in ms.
 */
public class TCTimeUtils {

    public static boolean isSameData(long ms1, long ms2) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(ms1);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(ms2);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static String ymdhm(long ms) {
        return format("yyyy-MM-dd HH:mm", ms);
    }

    /** The weekday and the time of day, e.g. "星期三 14:05". */
    public static String getWeek(long ms) {
        return format("EEEE HH:mm", ms);
    }

    public static String ms2DateOnlyDay(long ms) {
        return format("HH:mm", ms);
    }

    private static String format(String pattern, long ms) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
    }
}
