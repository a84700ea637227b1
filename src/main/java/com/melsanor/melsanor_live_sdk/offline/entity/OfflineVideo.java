/*
 * Immutable URL and size pair; DownloadManager2 adds the size to the task total and names each
 * downloaded file after the URL.
 */
package com.melsanor.melsanor_live_sdk.offline.entity;

/**
 * 一个待下载的离线视频文件：地址与大小（字节，未知为 0）。
 */
public class OfflineVideo {
    private final String url;
    private final long size;

    public OfflineVideo(String url, long size) {
        this.url = url;
        this.size = size;
    }

    public String getUrl() { return url; }
    public long getSize() { return size; }
}
