package com.zalrerex.sdk.offline.mode;

/**
 * Stand-in for the vendor live SDK's download task: state 1 running, 2 paused, 3 waiting,
 * 4 error, 5 done; sizes in bytes.
 */
public class DownloadInfoMode {
    public String id;
    public String title;
    public String token;
    public String url;
    public int state;
    public long totalSize;
    public long finishSize;
}
