/*
 * Sends playback quality records and events as JSON POSTs to the report host's /stream/report
 * path. Session details live in static fields shared by every instance: startSession sets the
 * start time, the channel id as the session key and whether this is playback, and resetSession
 * clears the suppression flag, the start time and the frame size. Each report builds a
 * RecordEntity and hands it to send. send drops it when the app is not in the foreground or when
 * playback reporting is suppressed, and otherwise posts it asynchronously.
 */
package com.melsanor.melsanor_live_sdk.streamreport;

import com.melsanor.melsanor_live_sdk.report.entity.RecordEntity;
import com.melsanor.melsanor_live_sdk.utils.JsonUtils;
import com.melsanor.melsanor_live_sdk.utils.LiveNetEnv;
import com.melsanor.melsanor_live_sdk.utils.Logger2;
import com.melsanor.melsanor_live_sdk.utils.blankjUtils.AppUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class StreamReporter {

    public static final String SDK_VERSION = "1.0.0";
    private static final String logTag = "c";
    /**
     * Two minutes in milliseconds: durations outside 1 to 120000 ms are not reported, so 0 and
     * 150000 are dropped while 120000 passes.
     */
    private static final long MAX_DELAY_MS = 2 * 60 * 1000;
    /**
     * This is set only by startSession; resetSession leaves it and sessionKey unchanged.
     */
    private static boolean playback;

    public static boolean suppressed;
    public static String userId;
    public static int frameWidth;
    public static int frameHeight;
    public static String sessionKey;
    public static long sessionStart = 0;

    private OkHttpClient httpClient;

    public static void resetSession() {
        suppressed = false;
        sessionStart = 0;
        frameWidth = frameHeight = 0;
    }

    public static void startSession(long sessionStart, int channelId, boolean playback) {
        StreamReporter.sessionStart = sessionStart;
        StreamReporter.sessionKey = String.valueOf(channelId);
        StreamReporter.playback = playback;
    }

    public static void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    public StreamReporter() {
        // httpClient is always null at this point, so each instance creates its own client.
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
    }

    public void reportEvent(int eventId, String event) {
        send(buildEvent(eventId, event));
    }

    public void reportRecord(int recordId, String record, long duration, String extra, int terminal) {
        if (isDurationInvalid(duration)) return;
        send(buildRecord(recordId, record, duration, extra, terminal));
    }

    public void reportNetSpeed(int recordId, String record, long duration, String extra, int terminal, int netSpeedKb) {
        if (isDurationInvalid(duration)) return;
        RecordEntity recordEntity = buildRecord(recordId, record, duration, extra, terminal);
        recordEntity.setNet_speed(netSpeedKb);
        send(recordEntity);
    }



    private boolean isDurationInvalid(long duration) {
        return duration <= 0 || duration > MAX_DELAY_MS;
    }

    private RecordEntity buildRecord(int recordId, String record, long duration, String extra, int terminal) {
        // The mode field is 0 for playback and 1 otherwise.
        return new RecordEntity(recordId, record, duration, extra, playback ? 0 : 1, terminal);
    }

    private RecordEntity buildEvent(int eventId, String event) {
        // Events carry no record name and no duration; the event text goes in the extra slot, and
        // the terminal is 0.
        return new RecordEntity(eventId, "", 0, event, playback ? 0 : 1, 0);
    }

    private void send(RecordEntity recordEntity) {
        if (!AppUtils.isAppForeground()) {
            return;
        }

        if (playback && suppressed) {
            return;
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JsonUtils.toJson(recordEntity));
        Request request = new Request.Builder()
                .url(LiveNetEnv.getReportHttpUrl() + "/stream/report")
                .post(body)
                .build();

        if (httpClient != null) {
            // The call is enqueued so the caller never blocks; failures are only logged and
            // responses are closed unread, so no report is retried.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger2.error(logTag, new Object[]{e.getMessage()});
                }

                @Override
                public void onResponse(Call call, Response response) {
                    response.close();
                }
            });
        }
    }

}
