/*
 * Runs a live-room WebSocket session. It picks the gateway host from the launch config, sends a
 * login or platform-init packet once connected, and turns incoming JSON packets into listener
 * callbacks, also passing each packet to a MessageDispatcher. Login is watched by a Handler
 * timeout that re-runs resetConnection up to two times before reporting onLoginTimeout. The
 * loggedIn and loginBlocked flags are shared by the timeout handler, the packet handlers and
 * canReconnect. They keep automatic reconnects off from a reset until a successful login response,
 * and again after end of live, a failed login or any server error packet.
 */
package com.melsanor.melsanor_live_sdk.channel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melsanor.melsanor_live_sdk.dispatch.MessageDispatcher;
import com.melsanor.melsanor_live_sdk.launch.AuthResult;
import com.melsanor.melsanor_live_sdk.launch.LauncherMode;
import com.melsanor.melsanor_live_sdk.launch.TokenLauncher;
import com.melsanor.melsanor_live_sdk.streamreport.StreamReporter;
import com.melsanor.melsanor_live_sdk.utils.JsonUtils;
import com.melsanor.melsanor_live_sdk.utils.LiveNetEnv;
import com.melsanor.melsanor_live_sdk.utils.Logger2;
import com.melsanor.melsanor_live_sdk.websocket.WebSocketClient;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.BeginLive;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.ChangeCdnNotify;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.ClientMsgBody;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.ContinueLive;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.EndLive;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Error;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.HeartBeat;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.LoginReq;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.LoginRes;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PauseLive;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlatformInitParam;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PromoteNotify;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.RaffleNotify;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.RaffleResultNotify;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.SuiTangKaoNotify;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.cluster.ClusterNty;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.question.QuestionAnswer;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.question.QuestionBeginNotify;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.question.QuestionEndNotify;

import java.util.Date;

/**直播间 通道
 */
public class LiveRoomChannel extends WebSocketChannel<ClientMsgBody> {
    //心跳周期
    private static final long heartbeatSeconds = 30;
    /**
     * What code for the delayed login-timeout message; cancelLoginTimeout removes queued messages
     * by this value.
     */
    private static final int MSG_LOGIN_TIMEOUT = 100;
    /**
     * Each login attempt gets 5000 ms to receive a login response before the timeout handler
     * retries or gives up.
     */
    private static final long loginTimeoutMillis = 5000;

    /**
     * Callbacks for the UI side; every call is skipped while listener is null, including after
     * release.
     */
    public interface LiveRoomListener{
        void onStateChange(WebSocketClient.State state);
        //登录成功
        void onLoginSuccess(LoginRes login);
        /**
         * Called instead of onLoginSuccess when the launch mode is not INNER_TOKEN, handing back
         * the same config object used to log in.
         */
        void onLoginSuccessWithConfig(LoginRes login, AuthResult config);
        //登录超时
        void onLoginTimeout();
        //用户数变化
        void onUserCountChange(int count);
        //切换 CDN
        void onChangeCdn(ChangeCdnNotify LoginRes);
        //下课
        void onEndLive(EndLive end);
        //上课
        void onBeginLive(BeginLive begin);
        //暂停
        void onPauseLive(PauseLive pause);
        //继续播放
        void onContinueLive(ContinueLive cont);
        //晋级
        void onPromote(PromoteNotify notify);
        //随堂考
        void onReceiveSuiTangKaoNotify(SuiTangKaoNotify notify);
        //集群进入
        void onEnterClusterNty(ClusterNty clusterNty);
        //集群离开
        void onLeaveClusterNty(ClusterNty clusterNty);
        //互动抽奖
        void onRaffleBeginNotify(RaffleNotify notify);
        //互动抽奖结果通知
        void onRaffleResult(RaffleResultNotify notify);
        //开始答题
        void onQuestionBegin(QuestionBeginNotify notify);
        //结束答题
        void onQuestionEnd(QuestionEndNotify notify);
        //错误回调
        void onLiveError(Error error);
        //视频踢人
        void onVideoKickOutNotify(int iCode);
    }

    private final String logTag = LiveRoomChannel.class.getSimpleName();

    /**
     * Set by any login response, success or failure, so a failed login also stops the timeout
     * retries.
     */
    private boolean loggedIn;       //是否已收到登录响应
    /**
     * Checked by canReconnect. It is set on each reset, end of live, failed login and error
     * packet, and cleared only when a login response arrives.
     */
    private boolean loginBlocked;   //为 true 时不进行重连
    /**
     * Counts timeout-driven resets; it is cleared on a later timeout message after login, or when
     * retries run out with a listener set.
     */
    private int retryCount = 0;     //重试次数
    private LiveRoomListener listener;
    private MessageDispatcher messenger;

    private AuthResult launchConfig;   //登录参数
    /**
     * Trace with this limit: the first timeout resets with retryCount 0 to 1, the second resets
     * with 1 to 2, and the third finds 2 < 2 false and gives up. That makes three login attempts,
     * about 15 s in total.
     */
    private static final long maxLoginRetries = 2;
    private StreamReporter msgReporter;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * channel, so the timeout runs on that thread.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A login response arrived before this message ran, so pending timeouts are dropped
            // instead of retrying.
            if (loggedIn) {
                retryCount = 0;
                cancelLoginTimeout();
                return;
            }

            // Only retries, not the first timeout, are reported through msgReporter.
            if (retryCount > 0) {
                msgReporter.reportEvent(16,"");
            }
            //如果重试次数小于设置次次数，更新连接
            if (retryCount < maxLoginRetries) {
                // resetConnection queues a fresh timeout, so this handler runs again if this
                // attempt also gets no response.
                resetConnection();
                retryCount++;

                Logger2.info("ws超时", "登录超时重试，第"+retryCount+"次");
            } else if (listener != null){
                retryCount = 0;
                disconnect();
                listener.onLoginTimeout();  //登录超时
            }
        }
    };

    public LiveRoomChannel(LiveRoomListener audioRoomListener, Context mRoomContext, AuthResult config) {
        // heartbeatSeconds is passed to the base class, which drives the periodic onHeartbeat
        // calls.
        super(mRoomContext, heartbeatSeconds);
        listener = audioRoomListener;
        // This must run before any timeout fires, because it also creates msgReporter, which the
        // timeout handler uses.
        setLaunchConfig(config);
        messenger = new MessageDispatcher(mRoomContext, PlayType.LIVE);
    }

    @Override
    void send(final ClientMsgBody body) {
        // When the executor cannot take work, the packet is dropped without queuing.
        if (isExecutorUnavailable()) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Connection state is checked again when the task runs, since the socket may close
                // between queuing and sending; such packets are lost.
                if (!isConnected()) {
                    return;
                }

                String msg = JsonUtils.toJson(body);
                client.send(msg);
            }
        });
    }

    private void setLaunchConfig(AuthResult config) {
        launchConfig = config;
        String url;

        //判断参数
        if (config.getMode() == LauncherMode.INNER_TOKEN) {
            url = ((TokenLauncher) config).getToken();
        } else {
            url = LiveNetEnv.getLiveWsGateUrl();
        }

        setHost(url);
        msgReporter = new StreamReporter();
    }

    @Override
    public void onStateChanged(WebSocketClient.State state) {
        if (listener != null) {
            listener.onStateChange(state);
        }
    }

    @Override
    public void onConnected() {
        // INNER_TOKEN logins send type 9 with the session id. Any other mode requires the config
        // to be a PlatformInitParam, or the cast throws, and it is sent whole as type 23.
        if (launchConfig.getMode() == LauncherMode.INNER_TOKEN) {
            TokenLauncher tokenLauncher = (TokenLauncher) launchConfig;
            send(new ClientMsgBody(9, JsonUtils.toJson(new LoginReq(tokenLauncher.getSessionId()))));
        } else {
            PlatformInitParam param = (PlatformInitParam) launchConfig;
            send(new ClientMsgBody(23,
                JsonUtils.toJson(param, PlatformInitParam.class)));
        }
    }

    public void resetConnection() {
        // Connect is started before the flags are reset. The flags only matter once a response or
        // a reconnect decision comes back.
        super.connect();
        loggedIn = false;
        // Blocks base-class auto-reconnect for the rest of this attempt, so the login timeout
        // alone decides when to retry.
        loginBlocked = true;
        // A new timeout is queued on every call without removing older ones; cancelLoginTimeout
        // clears them all at once.
        scheduleLoginTimeout();
    }

    @Override
    public boolean canReconnect() {
        return super.canReconnect() && !loginBlocked;
    }

    @Override
    public void onRawMessage(String raw) {
        ClientMsgBody media_body = null;
        try {
            // A parse failure is logged and leaves media_body null. The finally block still runs,
            // and dispatchBody logs and drops the null.
            media_body = JsonUtils.fromJson(raw, ClientMsgBody.class);
        } catch (Exception e) {
            Logger2.error(logTag, e);
        }  finally {
            dispatchBody(media_body);
        }
    }

    @Override
    public void onHeartbeat() {
        // Outgoing heartbeats always carry a user count of 0. The server's count comes back in
        // type 10005 and is handled by handleHeartBeat.
        HeartBeat heatbeat = HeartBeat.builder().withLTimestamp(new Date().getTime())
                .withIUserCount(0).build();

        send(new ClientMsgBody(3, JsonUtils.toJson(heatbeat)));
    }

    /** 发送一条已编好的信令（ClientMsgBody 的 JSON） */
    public void sendText(String text) {
        // The text must be a complete ClientMsgBody JSON with its own type and payload; it goes
        // through the same executor path as other packets.
        send(JsonUtils.fromJson(text, ClientMsgBody.class));
    }

    //发送答案
    public void sendQuestionAnswer(String opt_key) {
        // Answers go out as type 30 with the local send time in milliseconds next to the chosen
        // option key.
        send(new ClientMsgBody(30,
            JsonUtils.toJson(new QuestionAnswer(System.currentTimeMillis(), opt_key))));
    }

    //分发消息给 LiveRoomListener 和 MessageDispatcher
    private void dispatchBody(ClientMsgBody body) {
        if(body == null) {
            Logger2.error(logTag, "clientMsgBody is null");
            return ;
        }
        try {
            int     type = body.geteType();
            String  data = body.getBytes();

            // The channel's own handling runs first. If it throws, the catch below skips the
            // MessageDispatcher for that packet.
            dispatchCommand(type, data);
            messenger.dispatchMessage(type, data);
        } catch (Exception e) {
            Logger2.error(logTag, e);
        }
    }

    private void dispatchCommand(int type, String data) {
        // Types with no case here, such as 10002, reach only the MessageDispatcher.
        switch (type) {
            case 10005:
                handleHeartBeat(data);
                break;
            case 10001:
                handleLoginResponse(data);
                break;
            case 10003:
                handleBeginLive(data);
                break;
            case 10004:
                handleEndLive(data);
                break;
            case 10015:
                handleChangeCdn(data);
                break;
            case 10017:
                handleContinueLive(data);
                break;
            case 10016:
                handlePauseLive(data);
                break;
            case 10018:
                handleSuiTangKao(data);
                break;
            case 10026:
                handlePromote(data);
                break;
            case 10032:
                handleEnterCluster(data);
                break;
            case 10033:
                handleLeaveCluster(data);
                break;
            case 10027:
                handleRaffleBegin(data);
                break;
            case 10028:
                handleRaffleResult(data);
                break;
            case 10040:
                handleQuestionBegin(data);
                break;
            case 10042:
                handleQuestionEnd(data);
                break;
            case 10010:
                handleError(data);
                break;
            default: break;
        }
    }

    /***
     * 处理登录结果
     */
    private void handleLoginResponse(String response) {
        // Both flags are set before the result code is read, so the next timeout message stops
        // retrying even when login failed.
        loggedIn = true;
        loginBlocked = false;

        LoginRes login = JsonUtils.fromJson(response, LoginRes.class);
        // Without a listener neither branch runs, so the heartbeat timer is not started and
        // failures are not reported.
        if (listener != null) {
            if (login.getiCode()==0){
                //登录成功
                if (launchConfig.getMode() == LauncherMode.INNER_TOKEN) {
                    listener.onLoginSuccess(login);
                } else {
                    listener.onLoginSuccessWithConfig(login, launchConfig);
                }

                // Heartbeat checking starts only after a successful login.
                heartbeatTimer.start();
            }else {
                // A failed login keeps auto-reconnect off, and reportLoginError maps the server
                // code to an Error for the listener.
                loginBlocked = true;
                reportLoginError(login);
                return;
            }
        }
    }

    private void handleBeginLive(String response) {
        BeginLive begin = JsonUtils.fromJson(response, BeginLive.class);
        if (listener != null) {
            listener.onBeginLive(begin);
        }
    }

    private void handleEndLive(String response) {
        EndLive end = JsonUtils.fromJson(response, EndLive.class);
        if (listener != null) {
            listener.onEndLive(end);
        }

        // End of live shuts the session down for good: reconnect is blocked, the socket is closed
        // and the reconnect listener is stopped. The listener is notified first.
        loginBlocked = true;
        disconnect();
        reconnectListener.stop();

    }

    private void handlePauseLive(String response) {
        PauseLive pause = JsonUtils.fromJson(response, PauseLive.class);
        if (listener != null) {
            listener.onPauseLive(pause);
        }
    }

    private void handleContinueLive(String response) {
        ContinueLive cont = JsonUtils.fromJson(response, ContinueLive.class);
        if (listener != null) {
            listener.onContinueLive(cont);
        }
    }

    private void handleChangeCdn(String response) {
        ChangeCdnNotify notify = JsonUtils.fromJson(response, ChangeCdnNotify.class);
        if (listener != null) {
            listener.onChangeCdn(notify);
        }
    }

    private void handleHeartBeat(String response) {
        HeartBeat beat = JsonUtils.fromJson(response, HeartBeat.class);
        // Tells the heartbeat timer a reply arrived, before the user count is passed on.
        heartbeatTimer.onHeartBeatReceived();

        if (listener != null) {
            listener.onUserCountChange(beat.getiUserCount());
        }
    }

    private void handleSuiTangKao(String response) {
        SuiTangKaoNotify notify = JsonUtils.fromJson(response, SuiTangKaoNotify.class);
        // Here and in the handlers below, a null parse result is not forwarded. The begin, end,
        // pause, continue and CDN handlers above pass it on as is.
        if (notify != null) {
            if (listener != null) {
                listener.onReceiveSuiTangKaoNotify(notify);
            }
        }
    }

    private void handlePromote(String response) {
        PromoteNotify notify = JsonUtils.fromJson(response, PromoteNotify.class);
        if (notify != null) {
            if (listener != null) {
                listener.onPromote(notify);
            }
        }
    }

    private void handleEnterCluster(String response) {
        ClusterNty msg = JsonUtils.fromJson(response, ClusterNty.class);
        if (msg != null) {
            if(listener != null) {
                listener.onEnterClusterNty(msg);
            }
        }
    }

    private void handleLeaveCluster(String response) {
        ClusterNty msg = JsonUtils.fromJson(response, ClusterNty.class);
        if (msg != null) {
            if(listener != null) {
                listener.onLeaveClusterNty(msg);
            }
        }
    }

    private void handleRaffleBegin(String response) {
        RaffleNotify notify = JsonUtils.fromJson(response, RaffleNotify.class);
        if (notify != null){
            if (listener != null){
                listener.onRaffleBeginNotify(notify);
            }
        }
    }

    private void handleRaffleResult(String response) {
        RaffleResultNotify result = JsonUtils.fromJson(response, RaffleResultNotify.class);
        if (result != null){
            if (listener != null){
                listener.onRaffleResult(result);
            }
        }
    }

    private void handleQuestionBegin(String response) {
        QuestionBeginNotify notify = JsonUtils.fromJson(response, QuestionBeginNotify.class);
        if (notify != null) {
            if (listener != null) {
                listener.onQuestionBegin(notify);
            }
        }
    }

    private void handleQuestionEnd(String response) {
        QuestionEndNotify notify = JsonUtils.fromJson(response, QuestionEndNotify.class);
        if (notify != null) {
            if (listener != null) {
                listener.onQuestionEnd(notify);
            }
        }
    }

    private void handleError(String response) {
        Error error = JsonUtils.fromJson(response, Error.class);
        if (listener != null){
            //10008 或 10034 按踢人通知处理
            if (error.getiCode() == 10008 || error.getiCode() == 10034) {
                listener.onVideoKickOutNotify(error.getiCode());
            } else {
                listener.onLiveError(error);
            }
        }
        // Every operation value blocks reconnect. Operation 1 also stops the reconnect listener;
        // operation 3 also disconnects and stops it. For example, operation 2 only sets
        // loginBlocked.
        switch (error.getOperation()){
            case 0:
                loginBlocked = true;
                break;
            case 1:
                loginBlocked = true;
                reconnectListener.stop();
                break;
            case 2:
                loginBlocked = true;
                break;
            case 3:
                loginBlocked = true;
                disconnect();
                reconnectListener.stop();
                break;
            default:
                loginBlocked = true;
                break;
        }
    }

    private void reportLoginError(LoginRes login){
        // Maps login codes to Errors: code 2, 40004, 40007, 40008 and any unlisted code get
        // operation 1, and 40003 gets operation 2. These Errors go only to the listener and never
        // through handleError's operation switch.
        if (login.getiCode()==2){
            listener.onLiveError(new Error("直播房间未发现",login.getiCode(),1));
        }
        else if (login.getiCode()==40003){
            listener.onLiveError(new Error("直播内部服务错误",login.getiCode(),2));
        }
        else if (login.getiCode()==40004){
            listener.onLiveError(new Error("直播token过期，请退出重进",login.getiCode(),1));
        }
        else if (login.getiCode()==40007){
            listener.onLiveError(new Error("第三方签名校验错误",login.getiCode(),1));
        }
        else if (login.getiCode()==40008){
            listener.onLiveError(new Error("第三方合作方id不存在",login.getiCode(),1));
        }
        else {
            listener.onLiveError(new Error("直播登录失败",login.getiCode(),1));
        }
    }

    @Override
    public void release() {
        // The listener is cleared first so that no callback reaches the caller during or after the
        // base release.
        listener = null;
        cancelLoginTimeout();
        loggedIn = false;
        super.release();
    }

    private void scheduleLoginTimeout() {
        // Message.obtain takes a pooled Message rather than allocating one per attempt.
        Message msg = Message.obtain();
        msg.what = MSG_LOGIN_TIMEOUT;
        timeoutHandler.sendMessageDelayed(msg, loginTimeoutMillis);
    }

    private void cancelLoginTimeout() {
        // Removes every queued timeout with this code, including duplicates left by repeated
        // resets.
        timeoutHandler.removeMessages(MSG_LOGIN_TIMEOUT);
    }

}
