/*
 * Joins a live room over two websocket channels and turns their events into listener calls timed
 * to the video the viewer actually sees. Once authentication yields a config, onConnected opens
 * the room channel. Its login reply reports the room state, selects a play URL and opens the IM
 * channel, keyed either by the room key or by the auth config. Room events are wrapped as messages
 * on handler2, many delayed by their sequence minus the player's last position or by the cache
 * duration, and then dispatched to the live, promote, raffle, question, cluster and error
 * listeners. IM events are reposted onto the inherited handler, and onStop drops queued messages
 * and releases both channels.
 */
package com.melsanor.melsanor_live_sdk.room;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.melsanor.melsanor_live_sdk.R;
import com.melsanor.melsanor_live_sdk.channel.ImLiveChannel;
import com.melsanor.melsanor_live_sdk.channel.LiveRoomChannel;
import com.melsanor.melsanor_live_sdk.launch.AuthResult;
import com.melsanor.melsanor_live_sdk.listener.OnAuthListener;
import com.melsanor.melsanor_live_sdk.listener.OnClusterListener;
import com.melsanor.melsanor_live_sdk.listener.OnLiveListener;
import com.melsanor.melsanor_live_sdk.listener.OnQuestionListener;
import com.melsanor.melsanor_live_sdk.listener.OnRaffleListener;
import com.melsanor.melsanor_live_sdk.listener.PromotesListener;
import com.melsanor.melsanor_live_sdk.streamreport.StreamReporter;
import com.melsanor.melsanor_live_sdk.utils.CommonUtils2;
import com.melsanor.melsanor_live_sdk.utils.LiveNetEnv;
import com.melsanor.melsanor_live_sdk.websocket.WebSocketClient;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLiveAnnouncement;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLiveForbidStatus;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLiveKickOutNotify;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLiveKickOutNotifyByTeacher;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLiveLoginRes;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLiveReceiveMsgNotify;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.ImLiveSendMsgRes;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.base.ImLiveUserInOutNotify;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.BeginLive;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.ChangeCdnNotify;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.ContinueLive;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.EndLive;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.LoginRes;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Page;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PauseLive;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlatformInitParam;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlayUrlInfo;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Promote;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PromoteNotify;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.RaffleNotify;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.RaffleResult;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.RaffleResultNotify;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.RoomInfo;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.SuiTangKaoNotify;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.cluster.ClusterNty;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.question.QuestionBeginNotify;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.question.QuestionEndNotify;
import com.melsanor.melsanor_live_sdk.widget.PptTopLayer;

import java.lang.ref.WeakReference;

public class LiveRoomController extends BaseLiveRoom implements PromotesRegistry {

    private LiveRoomChannel socketChannel;
    private ImLiveChannel imChannel;

    /**
     * Status reported when the room socket closes or fails; the other statuses are passed as
     * literal numbers by the handler below and by the room info.
     */
    private static final int STATUS_NONE = 0;      //默认状态

    /**
     * Message codes for handler2, each mapped to one branch of its callback; removeMessages clears
     * codes 0 up to MSG_TYPE_COUNT - 1, so every code must stay below that bound.
     */
    private static final int MSG_VIDEO_STATE = 1;       //socket 状态
    private static final int MSG_BEGIN_LIVE = 2;        //开始直播
    private static final int MSG_END_LIVE = 3;          //结束直播
    private static final int MSG_PAUSE_LIVE = 4;        //暂停直播
    private static final int MSG_CONTINUE_LIVE = 5;     //继续直播
    private static final int MSG_KICK_OUT = 6;          //踢下线
    private static final int MSG_SUI_TANG_KAO = 7;      //随堂考
    private static final int MSG_USER_COUNT = 8;        //用户数改变
    private static final int MSG_PROMOTE = 9;           //推广
    private static final int MSG_ERROR = 10;             //错误
    private static final int MSG_RAFFLE_BEGIN = 11;
    private static final int MSG_RAFFLE_RESULT = 12;
    private static final int MSG_QUESTION_BEGIN = 13;
    private static final int MSG_QUESTION_END = 14;

    private static final int MSG_ENTER_CLUSTER = 15;
    private static final int MSG_LEAVE_CLUSTER = 16;

    /**
     * Exclusive upper bound of the codes swept by removeMessages: with 17 the loop clears codes 0
     * through 16, covering MSG_VIDEO_STATE through MSG_LEAVE_CLUSTER; a new code of 17 or more
     * must raise this or it survives onStop.
     */
    private static final int MSG_TYPE_COUNT = 17;

    /**
     * Passed unchanged to both ImLiveChannel constructors.
     */
    private static final long PING_INTERVAL = 20;


    /**
     * Set from platformName only by the first constructor and read only by connectIm; the other
     * constructor leaves it null.
     */
    private String roomKey;
    /**
     * token and userId come from the room login reply; the token is handed on with each promote
     * and userId decides raffle wins, so before login both hold their defaults.
     */
    private String token;
    private int userId;

    private OnClusterListener clusterListener;
    /**
     * Built on the looper of the thread that constructs the controller, so every room event queued
     * here reaches listeners on that thread; returning true marks each message handled, and an
     * unset listener just drops the event after any status update.
     */
    private Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Object o = msg.obj;
            int what = msg.what;

            if (what == MSG_VIDEO_STATE) {
                WebSocketClient.State state = (WebSocketClient.State) o;
                // A closed or failed room socket resets the reported status to STATUS_NONE before
                // the listener hears the new state.
                if (state == WebSocketClient.State.CLOSED || state == WebSocketClient.State.FAIL) {
                    updateStatus(STATUS_NONE);
                }
                if (liveListener != null) liveListener.onVideoWebSocketStateChanged(state);
            } else if (what == MSG_BEGIN_LIVE) {
                // Begin and continue both report status 2, end reports 4 and an error reports -1.
                updateStatus(2);
                if (liveListener != null) liveListener.onBeginLive((BeginLive) o);
            } else if (what == MSG_END_LIVE) {
                updateStatus(4);
                if (liveListener != null) liveListener.onEndLive((EndLive) o);
            } else if (what == MSG_PAUSE_LIVE) {
                // The pause was scheduled after the cache duration, while a continue is queued at
                // once and clears paused, so a continue that ran first drops the stale pause.
                // Example: with a 3000 ms cache, a pause at 0 and a continue at 1000, the continue
                // runs at 1000 and the pause, firing at 3000, returns here.
                if (!paused) {
                    return true;
                }
                updateStatus(3);
                if (liveListener != null) liveListener.onPauseLive((PauseLive) o);
            } else if (what == MSG_CONTINUE_LIVE) {
                updateStatus(2);
                if (liveListener != null) {
                    liveListener.onContinueLive((ContinueLive) o);
                }
                // Cleared after the listener call, whether or not a listener is set.
                paused = false;
            } else if (what == MSG_KICK_OUT) {
                if (liveListener != null) liveListener.onVideoKickOutNotify(msg.arg1);
            } else if (what == MSG_SUI_TANG_KAO) {
                if (liveListener != null) liveListener.onReceiveSuiTangKaoNotify((SuiTangKaoNotify) o);
            } else if (what == MSG_USER_COUNT) {
                if (liveListener != null) liveListener.onUserCountChange(msg.arg1);
            } else if (what == MSG_PROMOTE) {
                Promote promote = (Promote) o;
                if (promotesListener != null) {
                    promotesListener.onLivePromotesNotify(promote);
                }
                // The callback also receives the token and user id taken from the login reply.
                if (callback != null) {
                    callback.onPromote(promote, token, userId);
                }
            } else if (what == MSG_ERROR) {
                updateStatus(-1);
                if (errorListener != null) errorListener.onLiveError((com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Error) o);
            }  else if (what == MSG_RAFFLE_BEGIN) {
                if (raffleListener != null) raffleListener.onRaffleBeginNotify((RaffleNotify) o);
            }else if (what == MSG_RAFFLE_RESULT) {
                if (raffleListener != null) raffleListener.onRaffleResultNotify((RaffleResult) o);
            } else if (what == MSG_QUESTION_BEGIN) {
                if (questionListener != null) questionListener.onQuestionBeginNotify((QuestionBeginNotify) o);
            } else if (what == MSG_QUESTION_END) {
                if (questionListener != null) questionListener.onQuestionEndNotify((QuestionEndNotify) o);
            } else if(what == MSG_ENTER_CLUSTER){
                if(clusterListener != null) clusterListener.onEnterClusterNty((ClusterNty) o);
            }else if(what == MSG_LEAVE_CLUSTER){
                if(clusterListener != null) clusterListener.onLeaveClusterNty((ClusterNty) o);
            }
            return true;
        }
    });

    /**
     * Receives room events from LiveRoomChannel and queues most of them on handler2; the login,
     * timeout and CDN events act on the callback directly instead.
     */
    private LiveRoomChannel.LiveRoomListener socketCallback = new LiveRoomChannel.LiveRoomListener() {
        @Override
        public void onBeginLive(BeginLive data) {
            sendMessage(MSG_BEGIN_LIVE, data);
        }

        @Override
        public void onContinueLive(ContinueLive data) {
            sendMessage(MSG_CONTINUE_LIVE, data);
        }

        @Override
        public void onEndLive(EndLive data) {

            // Set at once, not after the cache delay that the end-live message itself waits.
            StreamReporter.suppressed = true;

            // Like the other delayed events, end-live is dropped entirely when no callback is set,
            // since the delay is read from it.
            if (callback != null) {
                long time = callback.getCacheDuration();
                sendMessageDelayed(MSG_END_LIVE, data, time);
            }
        }

        @Override
        public void onEnterClusterNty(ClusterNty clusterNty) {
            sendMessage(MSG_ENTER_CLUSTER,clusterNty);
        }

        @Override
        public void onLeaveClusterNty(ClusterNty clusterNty) {
            sendMessage(MSG_LEAVE_CLUSTER,clusterNty);
        }


        @Override
        public void onLiveError(com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Error error) {
            sendMessage(MSG_ERROR, error);
        }

        @Override
        public void onLoginSuccess(LoginRes data) {
            // A reply without room info stops here: no user id or token is stored and no IM
            // connection is made.
            RoomInfo roomInfo = handleLogin(data);
            if (roomInfo == null) return;

            userId = data.getiUserId();
            token = data.getsToken();

            // Opens the IM channel keyed by the room key; onLoginSuccessWithConfig uses the auth
            // config instead.
            connectIm(roomInfo.getiImId());

            // Passes false with no listener, the opposite of the timeout path, which passes true
            // with a retry listener.
            if (callback != null) callback.onPptLayer(false, null);
        }

        @Override
        public void onLoginTimeout() {
            // Only a click on the retry button restarts the room through start; other clicks in
            // the layer are ignored.
            if (callback != null)
                callback.onPptLayer(true, new PptTopLayer.Listener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.btn_ws_tiemout_retry) {
                            start();
                        }
                    }
                });
        }

        @Override
        public void onPauseLive(PauseLive data) {
            // Set before the delayed message is queued so that a continue arriving within the
            // delay can cancel this pause; see the MSG_PAUSE_LIVE branch.
            paused = true;
            if (callback != null) {
                long time = callback.getCacheDuration();
                sendMessageDelayed(MSG_PAUSE_LIVE, data, time);
            }
        }

        @Override
        public void onRaffleBeginNotify(RaffleNotify data) {
            if (callback != null) {
                // Delay is the event's sequence minus the player's last position, so the event
                // shows when playback reaches it. Example: sequence 125000 and position 120000
                // give a 5000 ms delay; Handler treats a negative result as no delay.
                long time = data.getlSequence() - callback.getLastPositionMs();
                sendMessageDelayed(MSG_RAFFLE_BEGIN, data, time);
            }
        }

        @Override
        public void onRaffleResult(RaffleResultNotify data) {
            if (callback != null) {
                long time = data.getlSequence() - callback.getLastPositionMs();
                //compare to know if current user a lucky dog
                boolean isWinner = false;
                // The loop variable shadows the field, hence the qualified
                // LiveRoomController.this.userId; the check runs on arrival, not when the result
                // is shown.
                for (int userId : data.getWinners()) {
                    if (userId == LiveRoomController.this.userId) {
                        isWinner = true;
                        break;
                    }
                }
                // Only the sequence, the name and this user's win flag are passed on; the winners
                // list is not.
                RaffleResult raffleResult = new RaffleResult(data.getlSequence(), data.getName(), isWinner);
                sendMessageDelayed(MSG_RAFFLE_RESULT, raffleResult, time);
            }
        }

        @Override
        public void onStateChange(WebSocketClient.State state) {
            sendMessage(MSG_VIDEO_STATE, state);
        }

        @Override
        public void onPromote(PromoteNotify notify) {
            if (callback != null) {
                long time = 0;
                // A doRightNow of 0 delays the promote until playback reaches its sequence; any
                // other value keeps the delay at 0 and delivers it at once.
                if (notify.getDoRightNow() == 0)  {
                    time = notify.getLSequence() - callback.getLastPositionMs();
                }
                Promote promote = new Promote(notify.getOperate(), notify.getLSequence(), notify.getData());
                sendMessageDelayed(MSG_PROMOTE, promote, time);
            }
        }

        @Override
        public void onQuestionBegin(QuestionBeginNotify data) {
            if (callback != null) {
                long time = data.getlSequence() - callback.getLastPositionMs();
                sendMessageDelayed(MSG_QUESTION_BEGIN, data, time);
            }
        }

        @Override
        public void onQuestionEnd(QuestionEndNotify data) {
            if (callback != null) {
                long time = data.getlSequence() - callback.getLastPositionMs();
                sendMessageDelayed(MSG_QUESTION_END, data, time);
            }
        }

        @Override
        public void onReceiveSuiTangKaoNotify(SuiTangKaoNotify data) {
            if (callback != null)  {
                long time = data.getlSequence() - callback.getLastPositionMs();
                sendMessageDelayed(MSG_SUI_TANG_KAO, data, time);
            }
        }

        @Override
        public void onUserCountChange(int userCount) {
            // User count and kick-out carry their int in arg1 instead of obj and are queued
            // without delay.
            Message message = Message.obtain();
            message.what = MSG_USER_COUNT;
            message.arg1 = userCount;
            handler2.sendMessage(message);
        }

        @Override
        public void onVideoKickOutNotify(int reason) {
            Message message = Message.obtain();
            message.what = MSG_KICK_OUT;
            message.arg1 = reason;
            handler2.sendMessage(message);
        }

        @Override
        public void onChangeCdn(ChangeCdnNotify data) {
            // A CDN change selects and applies a new play URL right away, without going through
            // handler2.
            PlayUrlInfo[] urlInfos = data.getStreamPullUrls();
            applyPlayUrls(urlInfos);
        }

        @Override
        public void onLoginSuccessWithConfig(LoginRes res, AuthResult config) {
            // Same steps as onLoginSuccess, except that the IM channel connects with the auth
            // config.
            RoomInfo roomInfo = handleLogin(res);
            if (roomInfo == null) return;

            userId = res.getiUserId();
            token = res.getsToken();

            connectImWithConfig(config, roomInfo.getiImId());

            if (callback != null) callback.onPptLayer(false, null);
        }
    };

    /**
     * Releases any earlier IM channel first, so at most one stays open; this config-based form
     * follows onLoginSuccessWithConfig.
     */
    private void connectImWithConfig(AuthResult config, long imId) {
        stopIm();

        imChannel = new ImLiveChannel(imCallback, contextRef.get(), LiveNetEnv.getImWsUrl(), PING_INTERVAL, config, imId);
        imChannel.connect();
    }

    /**
     * Same as connectImWithConfig, but identifies the room by roomKey.
     */
    private void connectIm(long imId) {
        stopIm();

        imChannel = new ImLiveChannel(imCallback, contextRef.get(), LiveNetEnv.getImWsUrl(), PING_INTERVAL, roomKey, imId);
        imChannel.connect();
    }

    /**
     * Releasing and nulling the field makes sendImText and sendImCommand do nothing until the next
     * IM connect.
     */
    private void stopIm() {
        if (imChannel != null) {
            imChannel.release();
            imChannel = null;
        }
    }

    /**
     * After this, sendSocketText does nothing until onConnected builds a new channel.
     */
    private void stopSocket() {
        if (socketChannel != null) {
            socketChannel.release();
            socketChannel = null;
        }
    }

    /**
     * Drops every pending and delayed room event so none reaches a listener after onStop; this
     * relies on all codes being below MSG_TYPE_COUNT.
     */
    private void removeMessages() {
        for (int i = 0; i < MSG_TYPE_COUNT; i++) {
            handler2.removeMessages(i);
        }
    }

    /**
     * Text is silently dropped when no room channel is open; the two IM senders below behave the
     * same way without an IM channel.
     */
    public void sendSocketText(String text) {
        if (socketChannel != null) {
            socketChannel.sendText(text);
        }
    }

    public void sendImText(String text) {
        if (imChannel != null) {
            imChannel.sendText(text);
        }
    }

    public void sendImCommand(String text,int which) {
        if (imChannel != null) {
            imChannel.sendMessage(text,which);
        }
    }

    /**
     * Message.obtain takes a pooled message already targeted at handler2, which is then enqueued
     * with no delay.
     */
    private void sendMessage(int what, Object obj) {
        handler2.sendMessage(Message.obtain(handler2, what, obj));
    }

    private void sendMessageDelayed(int what, Object obj, long delayMillis) {
        handler2.sendMessageDelayed(Message.obtain(handler2, what, obj), delayMillis);
    }

    /**
     * Applies a login reply in order: report the status, report the page, choose a play URL unless
     * the status is 4 (the value end-live also reports), post the room info with no delay, then
     * push the page and play URLs through applyRoomState. Returns the room info, or null when the
     * reply has none, in which case nothing is reported.
     */
    private RoomInfo handleLogin(LoginRes data) {
        RoomInfo roomInfo = data.getRoomInfo();
        if (roomInfo == null) {
            return null;
        }

        updateStatus(roomInfo.getiStatus());

        Page page = roomInfo.getPage();

        reportPage(page, data.getiUserId(), roomInfo.getiRoomId(), true);

        if (roomInfo.getiStatus() != 4) {
            PlayUrlInfo[] urls = CommonUtils2.preparePlayUrls(roomInfo.getStreamPullUrls());
            applyPlayUrls(urls);
        }
        postRoomInfo(roomInfo, 0);

        applyRoomState(roomInfo, page);

        return roomInfo;
    }

    private void updateStatus(int status) {
        if (callback != null) callback.onStateChanged(status);
    }

    /**
     * Uses callback without a null check, so the callback must be set before login; status 4 again
     * skips the play URLs.
     */
    private void applyRoomState(RoomInfo roomInfo, Page page) {
        callback.onPageChanged(page);
        if (roomInfo.getiStatus() != 4) {
            applyPlayUrls(roomInfo.getStreamPullUrls());
        }
    }

    /**
     * When selectPlayUrl picks no entry the callback is not told; otherwise the callback must be
     * non-null.
     */
    private void applyPlayUrls(PlayUrlInfo[] urlInfos) {
        PlayUrlInfo info = CommonUtils2.selectPlayUrl(urlInfos);
        if (info == null) {
            return;
        }
        callback.onPlayUrl(info);
    }

    /**
     * Besides the base listeners, clears the live and promote listeners; the raffle, question and
     * cluster listeners stay set.
     */
    @Override
    void clearListeners() {
        super.clearListeners();
        liveListener = null;
        promotesListener = null;
    }

    private PromotesListener promotesListener;
    private OnLiveListener liveListener;
    private OnRaffleListener raffleListener;
    private OnQuestionListener questionListener;

    public void setOnClusterListener(OnClusterListener clusterListener) {
        this.clusterListener = clusterListener;
    }

    @Override
    public void setPromotesListener(PromotesListener listener) {
        this.promotesListener = listener;
    }

    public void setOnLiveListener(OnLiveListener listener) {
        liveListener = listener;
    }

    public void setOnRaffleListener(OnRaffleListener raffleListener) {
        this.raffleListener = raffleListener;
    }

    public void setOnQuestionListener(OnQuestionListener questionListener) {
        this.questionListener = questionListener;
    }

    /**
     * Set by an incoming pause and cleared by a continue, listened to or not. It decides whether a delayed
     * pause is still delivered.
     */
    private boolean paused;

    /**
     * Uses platformName as the room key for the IM login and passes a fixed true to the base
     * constructor.
     */
    public LiveRoomController(WeakReference<Context> context, String platformName, String loginName, String loginPass, boolean imEncrypted, OnAuthListener listener) {
        super(context, platformName, loginName, loginPass, imEncrypted, true, listener);
        this.roomKey = platformName;
    }

    /**
     * Leaves roomKey null, so connectIm would pass null to ImLiveChannel.
     */
    public LiveRoomController(WeakReference<Context> context, PlatformInitParam param) {
        super(context, param);
    }

    /**
     * Called with the auth config; releases any earlier room channel before connecting a new one,
     * so a repeated connect never leaves two open.
     */
    @Override
    void onConnected(AuthResult config) {
        stopSocket();
        socketChannel = new LiveRoomChannel(socketCallback, contextRef.get(), config);
        socketChannel.connect();
    }

    /**
     * Removes queued messages first so no delayed event fires after stop, then releases the room
     * channel and the IM channel.
     */
    @Override
    void onStop() {
        removeMessages();
        stopSocket();
        stopIm();
    }

    /**
     * Relays IM channel events by posting each onto the inherited handler; each runnable checks
     * its listener when it runs, so a listener cleared in between is skipped. Socket state changes
     * go to the live listener, all other events to imListener.
     */
    private ImLiveChannel.ImLiveChannelListener imCallback = new ImLiveChannel.ImLiveChannelListener() {
        @Override
        public void onImLoginFailed(final int reason, final String msg) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (imListener != null) imListener.onImLoginFailed(reason, msg);
                }
            });
        }

        @Override
        public void onImLoginSuccess(final ImLiveLoginRes.DataBean data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (imListener != null) imListener.onImLoginSuccess(data);
                }
            });
        }

        @Override
        public void onSendMsgFailed(final int reason, final ImLiveSendMsgRes.DataBean data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (imListener != null) imListener.onSendMsgFailed(reason, data);
                }
            });
        }

        @Override
        public void onSendMsgSuccess(final ImLiveSendMsgRes.DataBean data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (imListener != null) imListener.onSendMsgSuccess(data);
                }
            });
        }

        @Override
        public void onStateChanged(final WebSocketClient.State state) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (liveListener != null) liveListener.onImWebSocketStateChanged(state);
                }
            });
        }

        @Override
        public void onUserBatchOffline(final int userCount) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (imListener != null) imListener.onUserBatchOffline(userCount);
                }
            });
        }

        @Override
        public void onUserInOutNotify(final ImLiveUserInOutNotify.DataBean data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (imListener != null) imListener.onUserInOutNotify(data);
                }
            });
        }

        @Override
        public void onForbidStatusNotify(final ImLiveForbidStatus.DataBean data, final boolean forbidden) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (imListener != null) imListener.onForbidStatusNotify(data, forbidden);
                }
            });
        }

        @Override
        public void onReceiveMsgNotify(final ImLiveReceiveMsgNotify.DataBean data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (imListener != null) imListener.onReceiveMsgNotify(data);
                }
            });
        }

        @Override
        public void onAnnouncementNotify(final ImLiveAnnouncement.DataBean data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(imListener != null) imListener.onAnnouncementNotify(data);
                }
            });
        }

        @Override
        public void onChatRoomDissolve() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(imListener != null) imListener.onChatRoomDissolve();
                }
            });
        }

        // Reasons passed to onImKickOutNotify: the kick notice's bean is not forwarded, only which
        // kind of kick it was.
        public static final int KICK_REASON_ADMIN = 1;
        public static final int KICK_REASON_TEACHER = 2; // 讲师

        @Override
        public void onKickOut(ImLiveKickOutNotify.DataBean bean) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(imListener != null) imListener.onImKickOutNotify(KICK_REASON_ADMIN);
                }
            });
        }

        @Override
        public void onKickOutByTeacher(ImLiveKickOutNotifyByTeacher.DataBean bean) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(imListener != null) imListener.onImKickOutNotify(KICK_REASON_TEACHER);
                }
            });
        }
    };
}
