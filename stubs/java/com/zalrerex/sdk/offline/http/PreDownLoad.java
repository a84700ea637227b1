package com.zalrerex.sdk.offline.http;

import com.google.gson.Gson;
import com.zalrerex.sdk.http.HttpApi;
import com.zalrerex.sdk.http.RequestCallback;
import com.zalrerex.sdk.module.RoomInfo;
import com.zalrerex.sdk.offline.mode.DownloadInfoMode;
import com.zalrerex.utils.HandlerUtil;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the vendor live SDK's pre-download step: resolves the token's room (title, media
 * url) and asks the media's size with a HEAD request, so a task knows what it downloads.
 */
public class PreDownLoad {

    public interface OnappendDownloadListener {
        void success();

        void fail(int code, String msg);
    }

    public interface Resolved {
        void ready(DownloadInfoMode mode);

        void fail(int code, String msg);
    }

    public static void resolve(String token, String id, Resolved result) {
        HttpApi.getRoomInfo(token, new RequestCallback() {
            @Override
            public void onFail(int code, String errorMessage) {
                result.fail(code, errorMessage);
            }

            @Override
            public void onSuccess(JSONObject data) {
                RoomInfo room = new Gson().fromJson(data.toString(), RoomInfo.class);
                if (room.url == null) {
                    result.fail(-1, "no media url");
                    return;
                }
                Request head = new Request.Builder().url(room.url).head().build();
                HttpApi.CLIENT.newCall(head).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        HandlerUtil.runOnUiThread(() -> result.fail(-1, e.getMessage()));
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        String length = response.isSuccessful() ? response.header("Content-Length") : null;
                        long size = length == null ? -1 : Long.parseLong(length);
                        int code = response.code();
                        response.close();
                        HandlerUtil.runOnUiThread(() -> {
                            if (size <= 0) {
                                result.fail(code, "no media size");
                                return;
                            }
                            DownloadInfoMode mode = new DownloadInfoMode();
                            mode.id = id;
                            mode.token = token;
                            mode.title = room.title;
                            mode.url = room.url;
                            mode.totalSize = size;
                            result.ready(mode);
                        });
                    }
                });
            }
        });
    }
}
