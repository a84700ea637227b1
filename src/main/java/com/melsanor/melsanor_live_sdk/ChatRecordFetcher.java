/*
 * Loads a live session's chat history, either from the IM HTTP service or from an offline
 * download, and delivers it on the main thread. An online fetch is a GET whose time bounds go into
 * the query string; its JSON is parsed, portrait URLs are rewritten, and then the parsed list goes
 * to an ImListener and the raw JSON goes to a RecordListener. The two constructors pick which
 * listener is set, and the liveId field is shared by both fetch paths. Offline reads filter
 * locally stored messages and call the ImListener right away, on the calling thread.
 */
package com.melsanor.melsanor_live_sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melsanor.melsanor_live_sdk.listener.ImListener;
import com.melsanor.melsanor_live_sdk.offline.OfflineDownloadCenter;
import com.melsanor.melsanor_live_sdk.utils.CommonUtils2;
import com.melsanor.melsanor_live_sdk.utils.JsonUtils;
import com.melsanor.melsanor_live_sdk.utils.LiveNetEnv;
import com.melsanor.melsanor_live_sdk.utils.Logger2;
import com.melsanor.melsanor_live_sdk.utils.blankjUtils.TimeUtils;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.PullVideoMsgRecord;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 从服务器拉取直播历史消息
 */
public class ChatRecordFetcher {
    private static final String TAG = "b";
    private Handler mainHandler;
    private RecordListener recordListener;
    private ImListener imListener;
    private OkHttpClient httpClient;
    /**
     * Stays 0 with the RecordListener constructor until fetchAllChatRecords overwrites it; the
     * online URL, the request tag and the offline lookup key all read it.
     */
    private long liveId;/** 直播id */

    /**
     * For ImListener callers: the live id is fixed here, and both online and offline fetches
     * report through imListener.
     */
    public ChatRecordFetcher(ImListener imListener, long liveId) {
        mainHandler = new Handler(Looper.getMainLooper());
        this.liveId = liveId;
        this.imListener = imListener;
        httpClient = CommonUtils2.getHttpClient();
    }

    /**
     * For RecordListener callers: no live id is given, so fetchAllChatRecords is the entry point
     * that sets one.
     */
    public ChatRecordFetcher(RecordListener recordListener) {
        mainHandler = new Handler(Looper.getMainLooper());
        this.recordListener = recordListener;
        httpClient = CommonUtils2.getHttpClient();
    }

    /**
     * 拉取直播记录消息
     */
    private void fetchOnlineRecords(final long tsLowerBound, long tsUpperBound) {
        // The bounds go into the query unchanged; fetchAllChatRecords passes them in seconds, so
        // callers of fetchChatRecords are expected to use the same unit.
        final String httpUrl = LiveNetEnv.getImHttpUrl() +
                "/h/get_live_message_history?live_id=" + liveId +
                "&ts_lower_bound=" + tsLowerBound +
                "&ts_upper_bound=" + tsUpperBound;

        Logger2.debug("----------fetchChatRecordsOnline-----------start: " + tsLowerBound + " | end:" + tsUpperBound);

        Request request = new Request.Builder()
                .url(httpUrl)
                .tag(String.valueOf(liveId))
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (imListener != null) {
                            imListener.onVideoMsgRecordFetchFailed(e.getMessage());
                        }
                        // imListener hears every network failure, but recordListener is spared one
                        // whose message is "Socket closed", such as can follow cancel().
                        if (recordListener != null && !"Socket closed".equals(e.getMessage())) {
                            recordListener.onVideoMsgRecordFetchFailed(e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    final String jsonString = response.body().string();
                    final PullVideoMsgRecord res = JsonUtils.fromJson(jsonString, PullVideoMsgRecord.class);
                    // A nonzero result is a server-side failure and its reason text goes to both
                    // listeners.
                    if (res.getResult() != 0) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (imListener != null) {
                                    imListener.onVideoMsgRecordFetchFailed(res.getReason());
                                }
                                if (recordListener != null) {
                                    recordListener.onVideoMsgRecordFetchFailed(res.getReason());
                                }
                            }
                        });
                        return;
                    }

                    final List<PullVideoMsgRecord.MessageRecord> message_list = res.getMessage_list();
                    // No listener, a null list or an empty list ends the fetch with no callback at
                    // all, so callers get neither success nor failure for an empty history.
                    if ((imListener == null && recordListener == null)
                            || message_list == null
                            || message_list.size() == 0) {
                        return;
                    }

                    // Portrait URLs are normalized on the worker thread before posting, so both
                    // the list and later readers of these records see the formatted URL; the JSON
                    // string sent to recordListener still holds the raw values.
                    for (PullVideoMsgRecord.MessageRecord record : message_list) {
                        record.setUser_portrait(
                                CommonUtils2.formatPortraitUrl(record.getUser_portrait()));
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (imListener != null) {
                                imListener.onVideoMsgRecordFetch(message_list);
                            }
                            if (recordListener != null) {
                                recordListener.onRecordsFetchSuccess(jsonString, liveId);
                            }
                        }
                    });
                } catch (final Throwable throwable) {
                    Logger2.error(throwable);
                    // Errors without a message, such as a bare NullPointerException, are only
                    // logged and reach no listener.
                    if (!TextUtils.isEmpty(throwable.getMessage())) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (imListener != null) {
                                    imListener.onVideoMsgRecordFetchFailed(throwable.getMessage());
                                }
                                if (recordListener != null && !"Socket closed".equals(throwable.getMessage())) {
                                    recordListener.onVideoMsgRecordFetchFailed(throwable.getMessage());
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /** 取消聊天记录拉取 */
    public void cancel() {
        // Cancels every call on this OkHttp client, not only ones tagged with this live id.
        // Clearing imListener makes callbacks already posted skip it, while recordListener keeps
        // receiving them.
        if (httpClient != null) {
            httpClient.dispatcher().cancelAll();
        }
        imListener = null;
    }

    /** 拉取所有聊天记录,此方法会覆盖liveId */
    public void fetchAllChatRecords(long liveId) {
        this.liveId = liveId;
        // Upper bound in seconds: the millis for 2100/01/01, parsed in the device's local time
        // zone, divided by 1000, so with a lower bound of 0 the whole history is requested.
        long max = TimeUtils.date2Millis(new Date("2100/01/01")) / 1000;
        fetchOnlineRecords(0, max);
    }

    /**
     * isOffline switches to the local download store, which returns results synchronously and only
     * to imListener.
     */
    public void fetchChatRecords(long lowerBound, long upperBound, boolean isOffline) {
        if (isOffline) {
            fetchOfflineRecords(lowerBound, upperBound);
        } else {
            fetchOnlineRecords(lowerBound, upperBound);
        }
    }

    /** 取消tag的网络请求 */
    public void cancelByTag(String tag) {
        CommonUtils2.cancelByTag(httpClient, tag);
    }

    private void fetchOfflineRecords(long tsLowerBound, long tsUpperBound) {
        List<PullVideoMsgRecord.MessageRecord> chatMessages = OfflineDownloadCenter.getInstance().getChatMessages(liveId+"");
        if (imListener != null && chatMessages != null && chatMessages.size() != 0) {
            List<PullVideoMsgRecord.MessageRecord> list = new ArrayList<>();
            for (PullVideoMsgRecord.MessageRecord chatMessage : chatMessages) {
                long time = chatMessage.getMessage_ts();
                // Half-open range: with bounds 100 and 200, a message at ts 100 is kept and one at
                // ts 200 is dropped, so adjacent windows never return the same message twice.
                if (time >= tsLowerBound && time < tsUpperBound) {
                    // The stored record is changed in place, so its portrait stays formatted in
                    // the download center's copy too.
                    chatMessage.setUser_portrait(CommonUtils2.formatPortraitUrl(chatMessage.getUser_portrait()));
                    list.add(chatMessage);
                }
            }
            if (list.size() > 0) {
                // Called straight on the caller's thread with no main-handler post, and an empty
                // match produces no callback.
                imListener.onVideoMsgRecordFetch(list);
            }
        }
    }

    /** 拉取聊天记录callback */
    public interface RecordListener {
        /** 出错 */
        void onVideoMsgRecordFetchFailed(String msg);

        /**
         * 成功回调
         * @param liveData 返回服务端聊天聊天json
         * @param liveId 当前直播liveId
         */
        void onRecordsFetchSuccess(String liveData, long liveId);
    }

}
