package com.zalrerex.sdk.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrerex.sdk.module.InvitationItem;
import com.zalrerex.sdk.rtc.entity.RtcEntity;

import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the vendor live SDK's HTTP API (the SDK is not served here). It talks to the vendor
 * host that the system property "zalrerex.host" names (read once; a local stand-in on 127.0.0.1 by
 * default). Answers are plain JSON bodies; results arrive on the main thread.
 */
public class HttpApi {
    public static final HttpUrl HOST = HttpUrl.get(System.getProperty("zalrerex.host", "http://127.0.0.1:8094/"));
    public static final OkHttpClient CLIENT = new OkHttpClient();

    /** The room of a token: title, media url, user and chat history (see module.RoomInfo). */
    public static void getRoomInfo(String token, RequestCallback callback) {
        json(get("room").addQueryParameter("token", token), callback);
    }

    public static void getInviteList(String vid, Integer page, Integer size, Observer<List<InvitationItem>> observer) {
        Type type = new TypeToken<List<InvitationItem>>() {}.getType();
        HttpUrl url = get("invite/list").addQueryParameter("vid", vid)
                .addQueryParameter("page", String.valueOf(page)).addQueryParameter("size", String.valueOf(size)).build();
        HttpApi.<List<InvitationItem>>call(new Request.Builder().url(url).build(), type).subscribe(observer);
    }

    public static Observable<Integer> sendLikePut(String userId, int likeNumber) {
        FormBody body = new FormBody.Builder().add("userId", userId).add("number", String.valueOf(likeNumber)).build();
        return call(new Request.Builder().url(get("like").build()).put(body).build(), Integer.class);
    }

    public static void getVideoType(String videoId, String key, RequestCallback callback) {
        json(get("video/type").addQueryParameter("videoId", videoId).addQueryParameter("key", key), callback);
    }

    public static void sendReport(String userId, String content, Observer<Void> observer) {
        FormBody body = new FormBody.Builder().add("userId", userId).add("content", content).build();
        Request request = new Request.Builder().url(get("report").build()).post(body).build();
        Completable.fromAction(() -> execute(request)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).<Void>toObservable().subscribe(observer);
    }

    public static void getMediaChannelKey(String vid, String key, Observer<RtcEntity> observer) {
        HttpUrl url = get("media/channel-key").addQueryParameter("vid", vid).addQueryParameter("key", key).build();
        HttpApi.<RtcEntity>call(new Request.Builder().url(url).build(), RtcEntity.class).subscribe(observer);
    }

    private static HttpUrl.Builder get(String path) {
        return HOST.newBuilder().addPathSegments(path);
    }

    private static String execute(Request request) throws IOException {
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) throw new IOException(response.code() + " " + response.message());
            return response.body().string();
        }
    }

    private static <T> Observable<T> call(Request request, Type type) {
        return Observable.fromCallable(() -> new Gson().<T>fromJson(execute(request), type))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static void json(HttpUrl.Builder url, RequestCallback callback) {
        Observable.fromCallable(() -> new JSONObject(execute(new Request.Builder().url(url.build()).build())))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onSuccess, e -> callback.onFail(-1, String.valueOf(e.getMessage())));
    }
}
