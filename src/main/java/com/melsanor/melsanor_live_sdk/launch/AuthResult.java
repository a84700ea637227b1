/*
 * Holds the entry mode shared by auth results; mode is transient, so Java serialization skips it.
 */
package com.melsanor.melsanor_live_sdk.launch;

/**
 * 鉴权结果基类：mode 说明是内链 token（TokenLauncher）还是第三方平台参数（PlatformInitParam）。
 */
public class AuthResult {
    private transient LauncherMode mode;

    public LauncherMode getMode() { return mode; }
    public void setMode(LauncherMode mode) { this.mode = mode; }
}
