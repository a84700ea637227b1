package com.zalrerex.sdk.consts;

/** Stand-in for the vendor live SDK's play modes (the SDK is not served here). */
public enum TFMode {
    LIVE_NORMAL, PLAYBACK_NORMAL
}
