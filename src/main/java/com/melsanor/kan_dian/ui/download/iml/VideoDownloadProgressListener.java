/*
 * Callback that receives one download's progress info.
 */
package com.melsanor.kan_dian.ui.download.iml;

import com.zalrerex.sdk.offline.mode.DownloadInfoMode;

/**
 * 查询视频下载进度结果监听
 */
public interface VideoDownloadProgressListener {
    void invoke(DownloadInfoMode downloadInfoMode);
}
