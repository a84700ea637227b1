/*
 * isEmpty treats null or zero length as empty; isTrimEmpty also treats a whitespace-only string as
 * empty.
 */
package com.melsanor.melsanor_live_sdk.utils.blankjUtils;

/**
 * 转调 utilcodex 的 StringUtils。
 */
public class StringUtils {
    public static boolean isEmpty(CharSequence s) {
        return com.blankj.utilcode.util.StringUtils.isEmpty(s);
    }

    public static boolean isTrimEmpty(String s) {
        return com.blankj.utilcode.util.StringUtils.isTrimEmpty(s);
    }
}
