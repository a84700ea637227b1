/*
 * Callback that receives the download records returned by a database query.
 */
package com.melsanor.kan_dian.ui.download.iml;

import com.zalrerex.sdk.offline.mode.DownloadInfoMode;

import java.util.List;

/**
 * 查询数据库回调监听
 */
public interface VideoDownloadQueryResultListener {
    void invoke(List<DownloadInfoMode> downloadInfoModeList);
}
