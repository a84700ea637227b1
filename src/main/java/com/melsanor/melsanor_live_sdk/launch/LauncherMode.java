/*
 * Stored in AuthResult.mode to record how a result was obtained.
 */
package com.melsanor.melsanor_live_sdk.launch;

/**
 * 进入方式：内链 token，或第三方平台参数。
 */
public enum LauncherMode {
    INNER_TOKEN,
    THIRD_PARTY
}
