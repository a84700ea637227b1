/** Stand-in for JPush's JPushInterface (not served here): no push service is reachable, so the app stays unregistered (empty registration id). */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void requestPermission(Context context) {
    }

    public static String getRegistrationID(Context context) {
        return "";
    }
}
