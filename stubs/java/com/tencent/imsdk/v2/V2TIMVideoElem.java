/** Stand-in for Tencent IM's V2TIMVideoElem: a video with its snapshot and duration (seconds). */
package com.tencent.imsdk.v2;

public class V2TIMVideoElem extends V2TIMElem {
    String videoPath;
    String snapshotPath;
    int duration;

    public String getVideoPath() {
        return videoPath;
    }

    public String getSnapshotPath() {
        return snapshotPath;
    }

    public int getDuration() {
        return duration;
    }
}
