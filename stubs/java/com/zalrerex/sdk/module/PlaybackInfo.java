package com.zalrerex.sdk.module;

/** Stand-in for the vendor live SDK's info on the media now playing: its duration in seconds. */
public class PlaybackInfo {
    private static final PlaybackInfo INSTANCE = new PlaybackInfo();
    private volatile long durationLong;

    public static PlaybackInfo getInstance() {
        return INSTANCE;
    }

    public long getDurationLong() {
        return durationLong;
    }

    public void setDurationLong(long seconds) {
        durationLong = seconds;
    }
}
