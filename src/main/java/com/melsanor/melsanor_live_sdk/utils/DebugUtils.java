/*
 * Renders any object as Gson JSON for debug output, or the text "null" for null.
 */
package com.melsanor.melsanor_live_sdk.utils;

/**
 * 调试输出。
 */
public class DebugUtils {
    public static String describe(Object o) {
        return o == null ? "null" : JsonUtils.toJson(o);
    }
}
