/*
 * Logs each analytics event at info level, together with site, ssid and user values from
 * StatistiParameterInfo.getInstance() and a device value from StatistiParameterInfo. The
 * two-argument form passes an empty parameter.
 */
package com.example.statisti_lib;

import android.util.Log;

import com.example.statisti_lib.entity.StatistiParameterInfo;

/** Reports an analytics event (page, event, optional parameter) with the session's common values. */
public class StatistiUtils {

    public static void onStats(String page, String event) {
        onStats(page, event, "");
    }

    public static void onStats(String page, String event, String parameter) {
        StatistiParameterInfo info = StatistiParameterInfo.getInstance();
        Log.i("StatistiUtils", "page=" + page + " event=" + event + " parameter=" + parameter
                + " site=" + info.getSite_id() + " ssid=" + info.getSsid() + " userId=" + info.getUserId()
                + " device=" + StatistiParameterInfo.getUniquePsuedoID());
    }
}
