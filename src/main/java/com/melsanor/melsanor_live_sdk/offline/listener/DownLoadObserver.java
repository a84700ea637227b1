/*
 * Single-method observer that is handed the current DownloadInfoMode whenever an offline download
 * changes.
 */
package com.melsanor.melsanor_live_sdk.offline.listener;

import com.melsanor.melsanor_live_sdk.offline.DownloadInfoMode;

/**
 * 离线下载状态或进度变化（主线程回调）。
 */
public interface DownLoadObserver {
    void onDownLoadInfoChange(DownloadInfoMode mode);
}
