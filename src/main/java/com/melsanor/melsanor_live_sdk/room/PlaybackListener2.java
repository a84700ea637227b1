/*
 * Callbacks for playback progress, time updates and seeks.
 */
package com.melsanor.melsanor_live_sdk.room;

public interface PlaybackListener2 {
    void onProgressUpdate(long playTime, int progress);
    void onTimeUpdate(long playTime, long totalTime);
    void onSeek(long time);
}
