/*
 * Passes the foreground check through to utilcode's AppUtils unchanged.
 */
package com.melsanor.melsanor_live_sdk.utils.blankjUtils;

/**
 * 转调 utilcodex 的 AppUtils。
 */
public class AppUtils {
    public static boolean isAppForeground() {
        return com.blankj.utilcode.util.AppUtils.isAppForeground();
    }
}
