/*
 * Shows a long-duration toast through utilcode's ToastUtils.
 */
package com.melsanor.melsanor_live_sdk.utils.blankjUtils;

/**
 * 转调 utilcodex 的 ToastUtils。
 */
public class ToastUtils {
    public static void showLong(CharSequence text) {
        com.blankj.utilcode.util.ToastUtils.showLong(text);
    }
}
