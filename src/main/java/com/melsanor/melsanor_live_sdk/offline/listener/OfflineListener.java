/*
 * Two outcomes: success carries nothing, while fail carries a message and an exception.
 */
package com.melsanor.melsanor_live_sdk.offline.listener;

/**
 * 离线下载的课程数据是否取得（主线程回调）。
 */
public interface OfflineListener {
    void success();

    void fail(String msg, Exception e);
}
