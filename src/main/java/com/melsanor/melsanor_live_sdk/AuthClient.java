/*
 * Exchanges a login token plus a live id or invite code for a websocket address and a session
 * token by POSTing JSON to the live or video service's /auth endpoint. Input checks run first on
 * the caller's thread and report failures at once; after that the request runs on OkHttp's
 * dispatcher. Every listener call from the HTTP callback is posted to the main looper, so
 * AuthListener always runs on the UI thread. cancelRequests aborts whatever authenticate has
 * queued on this client.
 */
package com.melsanor.melsanor_live_sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melsanor.melsanor_live_sdk.utils.JsonUtils;
import com.melsanor.melsanor_live_sdk.utils.LiveNetEnv;
import com.melsanor.melsanor_live_sdk.utils.blankjUtils.StringUtils;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.LiveAuthReq;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.LiveAuthRes;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 视频/直播 接口授权认证
 */
public class AuthClient {
    /**
     * SDK-side failure codes passed to onAuthFailed; server rejections instead pass the server's
     * own rs value as the code.
     */
    private static final int ERR_NETWORK = 10001;
    private static final int ERR_DATA = 10002;
    private static final int ERR_TOKEN_EMPTY = 10033;
    private static final int ERR_ID_EMPTY = 10044;
    private final OkHttpClient httpClient;
    /**
     * Bound to the main looper so results from OkHttp's worker thread reach the listener on the UI
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public AuthClient() {
        httpClient = new OkHttpClient();
    }

    /**
     * authForLiveRoom picks the endpoint and appType; authForLive decides whether liveId is read
     * as a numeric live id or as an invite code. authListener may be null, in which case results
     * are dropped.
     */
    public void authenticate(boolean authForLiveRoom, boolean authForLive,
                             String token, String loginName,
                             String liveId, final AuthListener authListener) {
        if (StringUtils.isTrimEmpty(token)) {
            if (null != authListener)
                authListener.onAuthFailed("Token can not be empty", new Exception("Token can not be empty"), ERR_TOKEN_EMPTY);
            return;
        }
        // The same argument carries either the live id or the invite code, so the message names
        // whichever one authForLive selects, while the code stays ERR_ID_EMPTY.
        if (StringUtils.isTrimEmpty(liveId)) {
            if (null != authListener) {
                String error = authForLive ? "LiveId can not be empty" : "InviteCode can not be empty";
                authListener.onAuthFailed(error, new Exception(error), ERR_ID_EMPTY);
            }
            return;
        }
        // A literal "0" is rejected like an empty id, with the same code; " 0" with spaces is not
        // caught here.
        if ("0".equals(liveId)) {
            if (null != authListener) {
                String error = authForLive ? "LiveId can not be 0" : "InviteCode can not be 0";
                authListener.onAuthFailed(error, new Exception(error), ERR_ID_EMPTY);
            }
            return;
        }
        String urlRoot = authForLiveRoom ? LiveNetEnv.getLiveHttpUrl() : LiveNetEnv.getVideoHttpUrl();
        String appType = authForLiveRoom ? "live" : "video";
        LiveAuthReq authReq;
        // Request kind 2 carries a numeric live id and kind 3 carries the invite string.
        // Long.valueOf throws NumberFormatException straight to the caller for a non-numeric id
        // such as "abc", before any request is sent.
        if (authForLive) {
            authReq = new LiveAuthReq(2, token, loginName, appType, 1);
            authReq.setLiveId(Long.valueOf(liveId));
        } else {
            authReq = new LiveAuthReq(3, token, loginName, appType, 1);
            authReq.setInvitation(liveId);
        }

        String reqJson = JsonUtils.toJson(authReq);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), reqJson);
        Request httpRequest = new Request.Builder()
                .url(urlRoot + "/auth")
                .post(body)
                .build();
        httpClient.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException exp) {
                exp.printStackTrace();
                // A failure whose message is exactly "Socket closed" is logged but never reported
                // to the listener; any other IOException becomes ERR_NETWORK.
                if (!"Socket closed".equals(exp.getMessage())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != authListener) {
                                authListener.onAuthFailed("认证失败, 请检查您的网络", exp, ERR_NETWORK);
                            }
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A null body, unreadable JSON or a null parse result throws here and ends in
                    // the catch below as ERR_DATA.
                    String jsonString = response.body().string();
                    final LiveAuthRes authRes = JsonUtils.fromJson(jsonString, LiveAuthRes.class);
                    // A nonzero rs is a server-side rejection; it is passed through unchanged as
                    // the failure code, with the server's error text as the exception message.
                    if (authRes.getRs() != 0) {
                        // 认证出错
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != authListener) {
                                    authListener.onAuthFailed("认证失败，错误码: " + authRes.getRs(), new Exception(authRes.getError()), authRes.getRs());
                                }
                            }
                        });
                        return;
                    }

                    final String addr = LiveNetEnv.getWssScheme() + authRes.getAddr();
                    final String liveToken = authRes.getToken();
                    // The raw addr is checked rather than the prefixed one, because the scheme
                    // prefix would make the combined string non-empty even when the server sent no
                    // host.
                    if (TextUtils.isEmpty(authRes.getAddr()) || TextUtils.isEmpty(liveToken)) {
                        // 服务返回的数据异常
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != authListener) {
                                    authListener.onAuthFailed("服务器返回数据异常", new Exception("websocket host or liveToken can not be empty!"), ERR_DATA);
                                }
                            }
                        });
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != authListener) {
                                authListener.onAuthSuccess(addr, liveToken);
                            }
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != authListener) {
                                authListener.onAuthFailed("服务器返回数据异常", e, ERR_DATA);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Cancels every queued and running call on this client; cancelled calls come back through
     * onFailure.
     */
    public void cancelRequests() {
        httpClient.dispatcher().cancelAll();
    }

    /**
     * 认证事件监听回调
     */
    public interface AuthListener {
        /**
         * websocket地址以及token获取成功
         */
        void onAuthSuccess(String host, String liveToken);

        /**
         * 认证失败
         */
        void onAuthFailed(String desc, Exception e, int code);
    }
}
