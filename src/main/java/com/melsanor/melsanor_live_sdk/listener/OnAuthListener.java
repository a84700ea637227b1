/*
 * Unlike AuthCallback, a success here carries no result object.
 */
package com.melsanor.melsanor_live_sdk.listener;

/**
 * 鉴权结果。
 */
public interface OnAuthListener {
    void onAuthSuccess();

    void onAuthFailed(String msg, Exception e, int code);
}
