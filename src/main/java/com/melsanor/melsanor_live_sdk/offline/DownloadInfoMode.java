package com.melsanor.melsanor_live_sdk.offline;

import java.util.List;

/**
 * 一节课的离线下载信息。state：0 等待，1 连接中，2 连接失败，4 下载中，8 暂停，16 出错，32 完成；
 * finish 为已下载字节数，totalSize 为总字节数，urls 为该课要下载的视频地址。
 */
public class DownloadInfoMode {
    public String liveId;
    public int state;
    public long totalSize;
    public long finish;
    public List<String> urls;

    public int getState() {
        return state;
    }
}
