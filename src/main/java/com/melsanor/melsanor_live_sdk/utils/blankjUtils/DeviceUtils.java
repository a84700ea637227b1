/*
 * Passes manufacturer, model and Android version-name queries straight to utilcode's DeviceUtils
 * and returns its values unchanged.
 */
package com.melsanor.melsanor_live_sdk.utils.blankjUtils;

/**
 * 转调 utilcodex 的 DeviceUtils。
 */
public class DeviceUtils {
    public static String getManufacturer() {
        return com.blankj.utilcode.util.DeviceUtils.getManufacturer();
    }

    public static String getModel() {
        return com.blankj.utilcode.util.DeviceUtils.getModel();
    }

    public static String getSDKVersionName() {
        return com.blankj.utilcode.util.DeviceUtils.getSDKVersionName();
    }
}
