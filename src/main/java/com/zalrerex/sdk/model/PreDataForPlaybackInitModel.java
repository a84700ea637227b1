/*
 * Looks up a video's type data by id and parses the JSON into VideoTypeRoot with Gson. It then
 * converts the first video and the ext data through the given DataConverter. Results and failures
 * go to the nested Callback, which, unlike the SDK's event Callback, carries an error code.
 */
package com.zalrerex.sdk.model;

import com.google.gson.Gson;
import com.zalrerex.sdk.http.HttpApi;
import com.zalrerex.sdk.http.RequestCallback;
import com.zalrerex.sdk.model.converter.DataConverter;
import com.zalrerex.sdk.module.VideoTypeRoot;

import org.json.JSONObject;

public class PreDataForPlaybackInitModel {
    private static final String videoTypeKey = "videoType";

    public void initPlayback(String videoId, final DataConverter converter, final Callback callback) {
        HttpApi.getVideoType(videoId, videoTypeKey, new RequestCallback() {
            @Override
            public void onFail(int code, String errorMessage) {
                callback.failed(code, errorMessage);
            }

            @Override
            public void onSuccess(JSONObject data) {
                VideoTypeRoot videoTypeRoot = new Gson().fromJson(data.toString(), VideoTypeRoot.class);
                // A null root, or a missing or empty video list, is reported as code -1 instead of
                // reaching the converter.
                if (videoTypeRoot == null || videoTypeRoot.getVideos() == null || videoTypeRoot.getVideos().isEmpty()) {
                    callback.failed(-1, "empty video list");
                    return;
                }
                // Only index 0 is used; any further videos are ignored.
                callback.success(converter.convertFromPlaybackData(videoTypeRoot.getVideos().get(0),videoTypeRoot.getExt()));
            }
        });
    }


    public interface Callback<T> {
        void success(T data);

        void failed(int code, String errorMessage);
    }
}
