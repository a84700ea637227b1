/*
 * Immutable pair of an audio URL and its size, both fixed at construction and without setters.
 */
package com.melsanor.melsanor_live_sdk.offline.entity;

/**
 * 离线音频：地址与文件大小。
 */
public class AudioInfo {
    private final String url;
    private final long size;

    public AudioInfo(String url, long size) {
        this.url = url;
        this.size = size;
    }

    public String getUrl() { return url; }
    public long getSize() { return size; }
}
