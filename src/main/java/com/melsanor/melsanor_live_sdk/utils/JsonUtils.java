/*
 * Wraps a single shared Gson instance for serializing and parsing; the second toJson overload
 * takes an explicit Type for generic values.
 */
package com.melsanor.melsanor_live_sdk.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson 序列化与解析。
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    public static String toJson(Object src) {
        return gson.toJson(src);
    }

    public static String toJson(Object src, Type type) {
        return gson.toJson(src, type);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
