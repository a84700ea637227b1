/*
 * Runs the HTTP side of recorded-video playback. A login request builds its body from the launcher
 * mode and posts it, and the response is handled on the main thread, where it sets roomId, the
 * token and loggedIn and starts the heartbeat timer. Once loggedIn is true, heartbeats, page
 * requests and incremental message requests are posted with the same roomId and token, and the
 * page and batch replies go to a MessageDispatcher whose boolean result becomes the new loggedIn.
 * The network callbacks change loggedIn and refreshPending through runnables posted to the main
 * looper, and a login started by checkForegroundRefresh renews the session without calling
 * onLoginSuccess again.
 */
package com.melsanor.melsanor_live_sdk.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melsanor.melsanor_live_sdk.R;
import com.melsanor.melsanor_live_sdk.dispatch.MessageDispatcher;
import com.melsanor.melsanor_live_sdk.dispatch.OperationQueue;
import com.melsanor.melsanor_live_sdk.launch.AuthResult;
import com.melsanor.melsanor_live_sdk.launch.LauncherMode;
import com.melsanor.melsanor_live_sdk.launch.TokenLauncher;
import com.melsanor.melsanor_live_sdk.utils.JsonUtils;
import com.melsanor.melsanor_live_sdk.utils.LiveNetEnv;
import com.melsanor.melsanor_live_sdk.utils.Logger2;
import com.melsanor.melsanor_live_sdk.utils.blankjUtils.AppUtils;
import com.melsanor.melsanor_live_sdk.utils.blankjUtils.NetworkUtils;
import com.melsanor.melsanor_live_sdk.websocket.HeartbeatTimer;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Error;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.LoginReq;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.LoginReqPlatform;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlatformInitParam;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PseudoInitParam;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PseudoLoginRequest;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.RoomInfo;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.ShortVideoLoginReq;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.ShortVideoPlatformLoginReq;
import com.melsanor.melsanor_live_sdk.websocket.packet.videoclient.GetIncreamentMsgReq;
import com.melsanor.melsanor_live_sdk.websocket.packet.videoclient.GetPage;
import com.melsanor.melsanor_live_sdk.websocket.packet.videoclient.ShortVideoLoginParam;
import com.melsanor.melsanor_live_sdk.websocket.packet.videoclient.ThridPartyVideoLoginRes;
import com.melsanor.melsanor_live_sdk.websocket.packet.videoclient.VideoHttpHeartbeatReq;
import com.melsanor.melsanor_live_sdk.websocket.packet.videoclient.VideoHttpHeartbeatRes;
import com.melsanor.melsanor_live_sdk.websocket.packet.videoclient.VideoLoginRes;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 回放通道通信管理
 */

public class PlaybackChannel implements HeartbeatTimer.HeartbeatListener {
    private final static String logTag = PlaybackChannel.class.getSimpleName();
    /**
     * Receives every page and batch response body, and its return value decides whether this
     * channel still counts as logged in.
     */
    private final MessageDispatcher pageStore;
    /**
     * Session token sent with every heartbeat, page and message request. It is set from the
     * launcher's session id for INNER_TOKEN logins and from the login reply for every other mode.
     */
    private String token;
    private OkHttpClient httpClient;
    /**
     * Room id placed in each request after login. It equals resourceId when a pseudo login
     * supplied one; otherwise it is the room id from the login reply.
     */
    private long roomId;
    /**
     * Nonzero only after loginPseudo; zero means the room id comes from the server reply.
     */
    private long resourceId;
    /**
     * Becomes true only on a successful login response. It turns false on a heartbeat timeout, on
     * a heartbeat reply with a login-mismatch code for the current token, or on a false result
     * from the dispatcher. It gates heartbeats and message requests.
     */
    private boolean loggedIn;
    /**
     * Set when a token refresh is requested, and consumed by the next login response or login
     * failure so that the refresh login does not call onLoginSuccess.
     */
    private boolean refreshPending;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    private NetWorkReceiver networkReceiver;
    private PlaybackListener2 listener;
    private HeartbeatTimer heartbeatTimer;
    /**
     * Makes the first heartbeat after construction report 0 for bPlaying even when the player is
     * idle.
     */
    private boolean firstHeartbeat = true;
    private Context context;

    public interface PlaybackListener2 {
        /**
         * 登录成功
         */
        void onLoginSuccess(VideoLoginRes res);

        /**
         * 当前是否播放中
         * false 时心跳请求的 bPlaying 为 1（首次心跳除外），true 时为 0
         */
        boolean isPlaying();

        /**
         * 服务加载视频出错
         */
        void onVideoError(Error error);

        /**
         * 检测到网络断开
         */
        void onNetworkLost();

        /**
         * 视频链接断开需要重新刷新TOKen
         */
        void onRefreshRequired();

    }

    public PlaybackChannel(PlaybackListener2 listener, Context context) {
        this.context = context;
        this.listener = listener;
        pageStore = new MessageDispatcher(context, PlayType.PLAYBACK);
        // The timer calls back onHeartbeat and onHeartbeatTimeout on this object. It is given 30
        // as its interval and is only started after a login succeeds.
        heartbeatTimer = new HeartbeatTimer(this, 30);
        registerNetworkReceiver();
    }

    /**
     * Asks the listener for a new login only when the app is in the foreground, the network is
     * connected and a listener is attached. Otherwise nothing happens, and the channel stays
     * logged out until the next call.
     */
    private void checkForegroundRefresh() {
        Logger2.debug(logTag, new Object[]{"refreshToken 是否前台：" + AppUtils.isAppForeground()});
        if (AppUtils.isAppForeground() && NetworkUtils.isConnected() && listener != null) {
            refreshPending = true;
            listener.onRefreshRequired();
        }
    }
    /**
     * 注册一个获取网络状态的广播
     */
    private void registerNetworkReceiver() {
        // Only broadcasts carrying this action reach NetWorkReceiver.
        IntentFilter filter = new IntentFilter();
        //网络状态广播
        filter.addAction("com.melsanor.melsanor_live_sdk.RECEIVED_NETWORK_CHANGE");
        networkReceiver = new NetWorkReceiver();
        if (context != null) {
            context.registerReceiver(networkReceiver, filter);
        }
    }

    // 心跳定时回调
    @Override
    public void onHeartbeat() {
        // Timer ticks while logged out send nothing, so a lost session stays quiet until a new
        // login sets loggedIn again.
        if (!loggedIn) {
            return;
        }
        sendHeartbeat();
    }


    /**
     * 向短视频服务器发送心跳
     */
    private void sendHeartbeat() {
        // With no listener the channel assumes playback is active, which sends 0.
        boolean isPlaying = true;
        if (listener != null) {
            isPlaying = listener.isPlaying();
        }
        //播放中或首次心跳时 bPlaying 发送 0，否则发送 1
        Request request = new Request.Builder()
                .url(LiveNetEnv.getVideoHttpUrl() + "/video/heartbeat")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JsonUtils.toJson(new VideoHttpHeartbeatReq(roomId, token, isPlaying || firstHeartbeat ? 0 : 1))))
                .build();

        // Cleared only after the body is built, so only the first request gets the override. With
        // an idle player, the first heartbeat sends 0 and the second sends 1.
        if (firstHeartbeat) {
            firstHeartbeat = false;
        }
        // Captured so the reply can be compared with the token current when it arrives. A mismatch
        // reply for an older session must not log out a newer one.
        final String sentToken = token;
        httpClient.newCall(request).enqueue(new Callback() {
            // Failed heartbeats are dropped silently, and no heartbeat response is reported to the
            // timer for them.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                VideoHttpHeartbeatRes videoHttpHeartbeatRes = null;
                try {
                    // A missing body or unparsable JSON leaves the result null, and the reply is
                    // then ignored.
                    videoHttpHeartbeatRes = JsonUtils.fromJson(response.body().string(), VideoHttpHeartbeatRes.class);
                } catch (Exception e) {
                    Logger2.error(logTag, new Object[]{e});
                }
                if (videoHttpHeartbeatRes == null) {
                    return;
                }
                Error error = videoHttpHeartbeatRes.getErr();
                // 登录信息不匹配时视为未登录
                if (error != null &&
                        (error.getiCode() == 40002 || error.getiCode() == 40004)
                        ) {
                    // The logout is posted to the main thread, where logins also update token and
                    // loggedIn, so the token comparison sees the latest login.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.equals(sentToken, token)) {
                                return;
                            }
                            loggedIn = false;
                            // 暂停心跳发送
                            heartbeatTimer.stop();
                        }
                    });
                }

                // A reply without a heartbeat block, or with timestamp 0, is not reported to the
                // timer.
                if (videoHttpHeartbeatRes.getHeartBeat() != null
                        && videoHttpHeartbeatRes.getHeartBeat().getlTimestamp() != 0) {
                    heartbeatTimer.onHeartbeatResponse();
                }
            }
        });
    }

    /**
     * Cuts the channel off from its caller. The receiver is unregistered, context and listener are
     * cleared so posted runnables that check listener do nothing, the timer is released, and
     * queued or running OkHttp calls are cancelled.
     */
    public void release() {
        if (networkReceiver != null && context != null) {
            context.unregisterReceiver(networkReceiver);
        }
        context = null;
        listener = null;
        if (heartbeatTimer != null) {
            heartbeatTimer.release();
        }

        if (httpClient != null) {
            // 取消网络请求
            httpClient.dispatcher().cancelAll();
        }
    }

    /**
     * Runs on the main thread for each login response. The refresh flag is read and cleared before
     * parsing, so even an unparsable reply ends the refresh; parse errors and other exceptions are
     * only logged and leave loggedIn unchanged.
     */
    final void handleLoginResult(String responseBody, LauncherMode loginType) {
        boolean refresh = refreshPending;
        refreshPending = false;
        try {
            VideoLoginRes logR = parseLoginResponse(responseBody, loginType);
            //响应错误
            Error err = logR.getErr();
            // After release there is no one to notify, so the response is dropped without starting
            // the heartbeat.
            if (listener == null) {
                return;
            }

            //回放流地址
            RoomInfo roomInfo = logR.getRoomInfo();

            // Success needs both iCode 0 and a room info. A reply with iCode 0 but neither room
            // info nor an error does nothing.
            if (logR.getiCode() == 0 && roomInfo != null) {
                // 有resourceId时，用resourceId作为imId和roomId
                if (hasResourceId()) {
                    // Example: a pseudo login with resource 5 makes both the im id and roomId 5,
                    // whatever room id the server returned.
                    roomInfo.setiImId(resourceId);
                    roomId = resourceId;
                } else {
                    roomId = roomInfo.getiRoomId();
                }
                // A login that was started by checkForegroundRefresh only renews the token and
                // roomId, so it does not call onLoginSuccess again. The flag is cleared on
                // every login response, so the next ordinary login reports success as usual.
                if (!refresh) {
                    listener.onLoginSuccess(logR);
                }
                // From here on, heartbeats, page requests and message requests are sent;
                // httpClient already exists because postLogin created it.
                loggedIn = true;
                heartbeatTimer.start();

            } else if (err != null) {
                int code = err.getiCode();
                int errorType = err.getOperation();
                String msg = err.getsError();
                if (listener == null) {
                    return;
                }
                handleLoginError(code, errorType, msg);
            }
        } catch (Exception e) {
            Logger2.error(logTag, new Object[]{e});
        }
    }

    private boolean hasResourceId() {
        return resourceId != 0;
    }

    /**
     * 解析登录结果：内链登录与其他登录方式的返回类型不同
     */
    private VideoLoginRes parseLoginResponse(String responseBody, LauncherMode loginType) {
        VideoLoginRes logR;
        if (loginType == LauncherMode.INNER_TOKEN) {//内链登录
            logR = JsonUtils.fromJson(responseBody, VideoLoginRes.class);
        } else {                                                      //因为内链登录 URL 与 三方、统招属于2个接口
            logR = JsonUtils.fromJson(responseBody, ThridPartyVideoLoginRes.class);

            // Third-party and unified logins get their token from the server reply. The cast
            // relies on the ThridPartyVideoLoginRes parse just above.
            token = ((ThridPartyVideoLoginRes) logR).getToken();

        }
        return logR;
    }

    /**
     * Chooses the body by launcher mode. INNER_TOKEN casts the result to TokenLauncher and sends
     * its session id, and every other mode casts it to PlatformInitParam, so a mode that does not
     * match its class fails with ClassCastException. A null shortVideoLoginParam selects the plain
     * request type.
     */
    public void login(AuthResult authResult, ShortVideoLoginParam shortVideoLoginParam) {
        if (authResult.getMode() == LauncherMode.INNER_TOKEN) {
            token = ((TokenLauncher) authResult).getSessionId();
            postLogin(buildLoginBody(shortVideoLoginParam), authResult.getMode());

        } else {
            postLogin(buildPlatformLoginBody((PlatformInitParam) authResult, shortVideoLoginParam), authResult.getMode());
        }
    }

    /**
     * Records resourceId before posting so the reply is mapped onto it; startConfig must be a
     * PlatformInitParam. Nothing else resets resourceId, so later logins on this instance keep
     * using it.
     */
    public void loginPseudo(AuthResult startConfig, PseudoInitParam pseudoInitParam) {
        PlatformInitParam params2 = (PlatformInitParam) startConfig;
        resourceId = pseudoInitParam.getResource();
        postLogin(buildPseudoLoginBody(pseudoInitParam, params2), startConfig.getMode());
    }

    private String buildLoginBody(ShortVideoLoginParam loginParam) {
        return loginParam == null ?
                JsonUtils.toJson(new LoginReq(token)) :
                JsonUtils.toJson(new ShortVideoLoginReq(token, loginParam));
    }

    private String buildPlatformLoginBody(PlatformInitParam param, ShortVideoLoginParam loginParam) {
        return loginParam == null ?
                JsonUtils.toJson(new LoginReqPlatform(param)) :
                JsonUtils.toJson(new ShortVideoPlatformLoginReq(param, loginParam));
    }

    /**
     * 构建Pseudo登录参数
     */
    private String buildPseudoLoginBody(PseudoInitParam pseudoInitParam, PlatformInitParam destinationParam) {
        return JsonUtils.toJson(new PseudoLoginRequest(destinationParam, pseudoInitParam));
    }

    /**
     * 向短视频服务器发送登录请求
     */
    //登录接口（内链登录与其他登录方式调用的接口不同）
    private void postLogin(String body, LauncherMode loginType) {
        // Created on the first login and reused by heartbeats and message requests. Those requests
        // are gated on loggedIn, which is set only after a login response.
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        // INNER_TOKEN posts to /video/login, and all other modes share /video/thirdLogin, matching
        // the reply type chosen in parseLoginResponse.
        String endpoint = loginType == LauncherMode.INNER_TOKEN ? "/video/login" : "/video/thirdLogin";
        Request request = new Request.Builder()
                .url(LiveNetEnv.getVideoHttpUrl() + endpoint)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body))
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Clears a pending refresh so the next successful login reports onLoginSuccess
                // again.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshPending = false;
                    }
                });
                notifyNetworkError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp thread, and only the string is handed to the main
                // thread.
                final String responseBody = response.body().string();
                //在主线程处理登录结果
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleLoginResult(responseBody, loginType);
                    }
                });
            }
        });
    }

    //网络异常
    private void notifyNetworkError(IOException e) {
        // Every failure is logged, but one whose message is exactly Socket closed is not shown to
        // the listener. Others are reported as an Error with code 0 and operation 1.
        Logger2.error(logTag, new Object[]{e});

        // e == "Socket closed" 时不提示
        if (!"Socket closed".equals(e.getMessage())) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVideoError(
                                new Error("点播登录错误，请检查您的网络", 0, 1));
                    }
                }
            });
        }
    }


    @Override
    public void onHeartbeatTimeout() {
        // Marks the session lost without stopping the timer. onHeartbeat then skips sending, and
        // incremental requests turn into a foreground refresh check.
        loggedIn = false;
    }

    // 根据错误类型进行提示
    private void handleLoginError(int code, int errorType, String errorMsg) {
        // Each listed code uses the server's message when it is non-empty and its built-in text
        // otherwise; unknown codes use the video_login_error string resource and drop the server
        // message. Operation 0 becomes 1 in every branch, so code 10024 with empty text and
        // operation 0 becomes Error(built-in text, 10024, 1).
        switch (code) {
            case 2://找不到房间
                listener.onVideoError(
                        new Error(TextUtils.isEmpty(errorMsg) ? "找不到房间" : errorMsg,
                                code,
                                errorType == 0 ? 1 : errorType)
                );
                break;
            case 10013: //获取回放流地址失败
                listener.onVideoError(
                        new Error(TextUtils.isEmpty(errorMsg) ? "获取回放流地址失败" : errorMsg,
                                code,
                                errorType == 0 ? 1 : errorType)
                );
                break;
            case 10024: //直播还未结束
                listener.onVideoError(
                        new Error(TextUtils.isEmpty(errorMsg) ? "直播还未结束" : errorMsg,
                                code,
                                errorType == 0 ? 1 : errorType)
                );

                break;
            case 10027: //点播视频还未生成
                listener.onVideoError(
                        new Error(TextUtils.isEmpty(errorMsg) ? "点播视频还未生成" : errorMsg,
                                code,
                                errorType == 0 ? 1 : errorType)
                );
                break;
            case 40007: // 第三方签名校验错误
                listener.onVideoError(
                        new Error(TextUtils.isEmpty(errorMsg) ? "第三方签名校验错误" : errorMsg,
                                code,
                                errorType == 0 ? 1 : errorType)
                );
                break;
            case 40008: //第三方合作方id不存在
                listener.onVideoError(
                        new Error(TextUtils.isEmpty(errorMsg) ? "第三方合作方id不存在" : errorMsg,
                                code,
                                errorType == 0 ? 1 : errorType)
                );
                break;
            default:
                listener.onVideoError(
                        new Error(context.getString(R.string.video_login_error),
                                code,
                                errorType == 0 ? 1 : errorType)
                );
        }
    }

    /**
     * Empties the shared OperationQueue before asking for a page. Failures are ignored, and the
     * dispatcher's result for the reply becomes loggedIn.
     */
    public void requestPage(long page) {
        if (!loggedIn) { //未登录不再请求
            return;
        }
        OperationQueue.getInstance().clear();
        Request request = new Request.Builder()
                .url(LiveNetEnv.getVideoHttpUrl() + "/video/getpage")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JsonUtils.toJson(new GetPage(page, roomId, token))))
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A false result marks the session lost and blocks further page and
                        // message requests.
                        loggedIn = pageStore.handleGetPage(body);
                    }
                });
            }
        });
    }

    /**
     * Posts msgId and bacthSize with the current roomId and token. While logged out it sends
     * nothing and may instead ask the listener to refresh the token.
     */
    public void requestIncrementalMessages(long msgId, int bacthSize) {
        if (!loggedIn) { //未登录不再请求
            checkForegroundRefresh();
            return;
        }
        Request request = new Request.Builder()
                .url(LiveNetEnv.getVideoHttpUrl() + "/video/getincrmsg")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        JsonUtils.toJson(new GetIncreamentMsgReq(msgId, bacthSize, roomId, token))))
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Same rule as for pages: the batch handler's result decides whether the
                        // next call is sent or turns into a refresh check.
                        loggedIn = pageStore.handleBatch(body);
                    }
                });
            }
        });
    }

    /**
     * 网络变化接收广播
     */
    public class NetWorkReceiver extends BroadcastReceiver {
        /**
         * Only the NETWORK_NO type is acted on. A missing netType extra gives null and is ignored,
         * as is any other type.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            //当前网络类型
            NetworkUtils.NetworkType type = (NetworkUtils.NetworkType) intent.getSerializableExtra("netType");
            if (type == NetworkUtils.NetworkType.NETWORK_NO && listener != null) {
                listener.onNetworkLost();
            }
        }
    }
}
