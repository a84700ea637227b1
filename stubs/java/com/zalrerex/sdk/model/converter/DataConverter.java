package com.zalrerex.sdk.model.converter;

import com.google.gson.JsonObject;

/** Stand-in for the vendor live SDK's converter of a replay's video data. */
public interface DataConverter<T> {
    T convertFromPlaybackData(JsonObject video, JsonObject ext);
}
