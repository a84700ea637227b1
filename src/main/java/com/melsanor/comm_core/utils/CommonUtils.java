/*
 * Static shortcuts built on the utilcode helpers. Colours, drawables and strings are resolved
 * against the application context from Utils.getApp(). Further helpers convert dp to px, check
 * connectivity, read trimmed text, check passwords and return a device id.
 */
package com.melsanor.comm_core.utils;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.Utils;

public class CommonUtils {

    public static int getColor(@ColorRes int id) {
        return ContextCompat.getColor(Utils.getApp(), id);
    }

    public static Drawable getDrawable(@DrawableRes int id) {
        return ContextCompat.getDrawable(Utils.getApp(), id);
    }

    public static String getString(@StringRes int id) {
        return Utils.getApp().getString(id);
    }

    public static int dip2px(float dp) {
        return ConvertUtils.dp2px(dp);
    }

    public static boolean hasNetWorkConection() {
        return NetworkUtils.isConnected();
    }

    /** The view's text, trimmed. */
    public static String getStrFromView(TextView view) {
        return view.getText().toString().trim();
    }

    /** A password is 6 to 12 characters of letters and digits, with at least one of each. */
    public static boolean passwordVerifiers(String password) {
        // The lookaheads require at least one digit and one letter, and the class allows only
        // ASCII letters and digits, 6 to 12 of them. "abc123" passes, while "abcdef" and "abc12"
        // fail; null gives false.
        return password != null && password.matches("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,12}$");
    }

    public static String getUniqueID() {
        return DeviceUtils.getUniqueDeviceId();
    }
}
