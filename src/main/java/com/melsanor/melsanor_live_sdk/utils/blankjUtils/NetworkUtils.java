/*
 * Wraps utilcode's NetworkUtils and mirrors its NetworkType enum, so callers do not depend on the
 * library's type.
 */
package com.melsanor.melsanor_live_sdk.utils.blankjUtils;

/**
 * 转调 utilcodex 的 NetworkUtils。
 */
public class NetworkUtils {
    public enum NetworkType {
        NETWORK_ETHERNET,
        NETWORK_WIFI,
        NETWORK_5G,
        NETWORK_4G,
        NETWORK_3G,
        NETWORK_2G,
        NETWORK_UNKNOWN,
        NETWORK_NO
    }

    public static boolean isConnected() {
        return com.blankj.utilcode.util.NetworkUtils.isConnected();
    }

    public static String getNetworkOperatorName() {
        return com.blankj.utilcode.util.NetworkUtils.getNetworkOperatorName();
    }

    public static NetworkType getNetworkType() {
        // Maps by constant name, so every constant here must match utilcode's exactly; an
        // unmatched name makes valueOf throw IllegalArgumentException.
        return NetworkType.valueOf(com.blankj.utilcode.util.NetworkUtils.getNetworkType().name());
    }
}
