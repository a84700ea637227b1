package com.zalrerex.sdk.module;

import com.google.gson.JsonObject;

import java.util.List;

/** Stand-in for the vendor live SDK's video-type answer: the videos of a replay and its extra data. */
public class VideoTypeRoot {
    private List<JsonObject> videos;
    private JsonObject ext;

    public List<JsonObject> getVideos() {
        return videos;
    }

    public JsonObject getExt() {
        return ext;
    }
}
