package com.melsanor.comm_core.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The common parameters ServiceGenerator adds to every request (platform, v, uuid, userId,
 * sessionKey ...).
 */
public class HttpUtils {
    private static final Map<String, String> PARAMS = new LinkedHashMap<>();

    public static Map<String, String> getHashMap() {
        return PARAMS;
    }
}
