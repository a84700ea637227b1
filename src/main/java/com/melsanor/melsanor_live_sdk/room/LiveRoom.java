/*
 * Runs a live class session on top of the playback room by adding a live-session channel and an IM
 * (instant messaging) channel. onConnected replaces any live channel. When that channel logs in
 * with room info, handleLogin reports the room status, stores the platform parameters and a
 * pseudo-init parameter built from the room's watch sequence and resource id, and opens playback
 * if the status is 2. The IM channel is then started with the room's IM id. Most live and IM
 * events are posted to the handler, and the listeners are read inside each posted runnable, so a
 * listener cleared before the runnable runs gets nothing. onStop releases the live and IM channels
 * before the parent's cleanup.
 */
package com.melsanor.melsanor_live_sdk.room;

import android.content.Context;

import com.melsanor.melsanor_live_sdk.channel.ImLiveChannel;
import com.melsanor.melsanor_live_sdk.channel.LiveRoomChannel;
import com.melsanor.melsanor_live_sdk.launch.AuthResult;
import com.melsanor.melsanor_live_sdk.listener.ImListener;
import com.melsanor.melsanor_live_sdk.listener.OnErrorListener;
import com.melsanor.melsanor_live_sdk.listener.OnLiveListener;
import com.melsanor.melsanor_live_sdk.streamreport.StreamReporter;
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
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PauseLive;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlatformInitParam;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PromoteNotify;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PseudoInitParam;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.RaffleNotify;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.RaffleResultNotify;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.RoomInfo;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.SuiTangKaoNotify;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.cluster.ClusterNty;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.question.QuestionBeginNotify;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.question.QuestionEndNotify;

import java.lang.ref.WeakReference;

public class LiveRoom extends PlaybackRoom {
  /**
   * Only the platform-parameter form is offered, and it passes straight to the parent.
   */
  public LiveRoom(WeakReference<Context> contextRef, PlatformInitParam params) {
    super(contextRef, params);
  }
  /**
   * Passed unchanged as the timeout argument to each ImLiveChannel created in startImChannel.
   */
  private static final long imTimeout = 20;
  private LiveRoomChannel liveChannel;
  private ImLiveChannel imChannel;
  private OnLiveListener liveListener;
  /**
   * Set by applyRoomInfo during live login and stays null until then; onBeginLive and handleLogin
   * hand it to openPlaybackChannel.
   */
  private PlatformInitParam platformParam;


  /**
   * Releasing and then nulling the field makes later sendCommand and sendMessage calls do nothing;
   * a second call finds null and does nothing.
   */
  private void stopImChannel() {
    if (imChannel != null) {
      imChannel.release();
      imChannel = null;
    }
  }

  private void stopLiveChannel() {
    if (liveChannel != null) {
      liveChannel.release();
      liveChannel = null;
    }
  }

  /**
   * The field is read when each queued runnable runs, not when it is queued, so a new listener
   * also receives events that are already waiting.
   */
  public void setOnLiveListener(OnLiveListener liveListener) {
    this.liveListener = liveListener;
  }

  @Override
  void onConnected(AuthResult authResult) {
    stopLiveChannel();
    // contextRef is a weak reference, so the context given to the channel is null once it has been
    // collected.
    liveChannel = new LiveRoomChannel(liveCallback, contextRef.get(), authResult);
    liveChannel.resetConnection();
  }

  @Override
  void clearListeners() {
    super.clearListeners();
    liveListener = null;
  }

  /**
   * Receives live-session events from LiveRoomChannel; status changes are applied on the calling
   * thread, and listener calls are posted to the handler.
   */
  private LiveRoomChannel.LiveRoomListener liveCallback = new LiveRoomChannel.LiveRoomListener() {
    @Override
    public void onLoginSuccessWithConfig(LoginRes res, AuthResult authResult) {
      RoomInfo roomInfo = handleLogin(res, authResult);
      if (roomInfo == null) return;

      startImChannel(authResult, roomInfo.getiImId());
    }

    @Override
    public void onLoginSuccess(LoginRes res) {

    }

    @Override
    public void onBeginLive(final BeginLive beginLive) {
      updateStatus(2);
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (liveListener != null) {
            liveListener.onBeginLive(beginLive);
          }
        }
      });
      openPlaybackChannel(platformParam);
    }

    @Override
    public void onPauseLive(PauseLive pauseLive) {

    }

    @Override
    public void onContinueLive(ContinueLive continueLive) {

    }

    @Override
    public void onPromote(PromoteNotify promoteNotify) {
    }

    @Override
    public void onRaffleResult(RaffleResultNotify raffleResultNotify) {

    }

    @Override
    public void onQuestionBegin(QuestionBeginNotify questionBeginNotify) {

    }

    @Override
    public void onQuestionEnd(QuestionEndNotify questionEndNotify) {

    }

    @Override
    public void onChangeCdn(ChangeCdnNotify changeCdnNotify) {

    }

    @Override
    public void onEndLive(final EndLive endLive) {
      // The static flag is set at once, even when there is no callback and nothing else in this
      // method runs.
      StreamReporter.suppressed = true;
      RoomCallback callback = LiveRoom.this.callback;
      if (callback != null) {
        // The end notice is delayed by the value getCacheDuration returns, in milliseconds.
        // With no callback, neither status 4 nor onEndLive is delivered.
        long delayMs = callback.getCacheDuration();
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            updateStatus(4);
            if (liveListener != null) {
              liveListener.onEndLive(endLive);
            }
          }
        }, delayMs);
      }
    }

    @Override
    public void onLiveError(final com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Error error) {
      updateStatus(-1);
      handler.post(new Runnable() {
        @Override
        public void run() {
          OnErrorListener errorListener = LiveRoom.this.errorListener;
          if (errorListener != null) {
            errorListener.onLiveError(error);
          }
        }
      });
    }

    @Override
    public void onReceiveSuiTangKaoNotify(final SuiTangKaoNotify suiTangKaoNotify) {
      // The callback is read once, so the null check and the delay below use the same object even
      // if the field changes.
      RoomCallback callback = LiveRoom.this.callback;
      if (callback == null) return;
      // The delay is lSequence minus getLastPositionMs. For example, 5000 and 3000 give 2000 ms. A
      // negative result makes the handler run it as soon as possible.
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (liveListener != null) {
            liveListener.onReceiveSuiTangKaoNotify(suiTangKaoNotify);
          }
        }
      }, suiTangKaoNotify.getlSequence() - callback.getLastPositionMs());
    }

    @Override
    public void onUserCountChange(final int iCount) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (liveListener != null) {
            liveListener.onUserCountChange(iCount);
          }
        }
      });
    }

    @Override
    public void onEnterClusterNty(ClusterNty clusterNty) {

    }

    @Override
    public void onLeaveClusterNty(ClusterNty clusterNty) {

    }

    @Override
    public void onVideoKickOutNotify(final int reason) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (liveListener != null) {
            liveListener.onVideoKickOutNotify(reason);
          }
        }
      });
    }

    @Override
    public void onLoginTimeout() {

    }

    @Override
    public void onStateChange(final WebSocketClient.State selfState) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (liveListener != null) {
            liveListener.onVideoWebSocketStateChanged(selfState);
          }
        }
      });
    }

    @Override
    public void onRaffleBeginNotify(RaffleNotify raffleNotify) {

    }
  };

  /**
   * Reports the room's status, then saves the parameters, then opens playback only for status 2.
   * For example, status 2 gives updateStatus(2), applyRoomInfo, then openPlaybackChannel, while
   * any other status stops after applyRoomInfo. The cast requires authResult to be a
   * PlatformInitParam; otherwise a ClassCastException is thrown.
   */
  private RoomInfo handleLogin(LoginRes res, AuthResult authResult) {
    RoomInfo roomInfo = res.getRoomInfo();
    if (roomInfo == null) return null;
    updateStatus(roomInfo.getiStatus());
    applyRoomInfo((PlatformInitParam) authResult, roomInfo);
    // applyRoomInfo must run first so that platformParam is set and pseudoInitParam is non-null,
    // which makes openPlaybackChannel use loginPseudo.
    if (roomInfo.getiStatus() == 2) {
      openPlaybackChannel(this.platformParam);
    }
    return roomInfo;
  }

  @Override
  void onStop() {
    stopLiveChannel();
    stopImChannel();
    super.onStop();
  }

  public void sendCommand(String command) {
    // The field is read once, so a stopImChannel between the check and the call cannot cause a
    // null dereference; without a channel the command is dropped.
    final ImLiveChannel imChannel = this.imChannel;
    if (imChannel != null) {
      imChannel.sendText(command);
    }
  }

  /**
   * Because it always sets a non-null pseudo-init parameter, every later openPlaybackChannel takes
   * the loginPseudo path rather than the video-login path.
   */
  private void applyRoomInfo(PlatformInitParam authResult, RoomInfo roomInfo) {
    long iResourceId = roomInfo.getiResourceId();
    long lWatchSequence = roomInfo.getlWatchSequence();
    this.platformParam = authResult;
    setPseudoInitParam(new PseudoInitParam(lWatchSequence, iResourceId));
  }

  /**
   * Runs on the caller's thread, not the handler's, and does nothing when no callback is set.
   */
  private void updateStatus(int iStatus) {
    RoomCallback callback = LiveRoom.this.callback;
    if (callback != null) {
      callback.onStateChanged(iStatus);
    }
  }

  void startImChannel(AuthResult authResult, long imId) {
    // Any earlier IM channel is released first, so a repeated login leaves only one IM channel
    // open.
    stopImChannel();
    imChannel = new ImLiveChannel(imCallback, contextRef.get(), LiveNetEnv.getImWsUrl(), imTimeout, authResult, imId);
    imChannel.connect();
  }

  public void sendMessage(String message, int commandCode) {
    // Same single-read pattern as sendCommand; with no IM channel, the message is silently
    // dropped.
    final ImLiveChannel imChannel = this.imChannel;
    if (imChannel != null) {
      imChannel.sendMessage(message, commandCode);
    }
  }

  /**
   * Relays IM events to imListener through the handler; the listener is read inside each runnable.
   */
  private ImLiveChannel.ImLiveChannelListener imCallback = new ImLiveChannel.ImLiveChannelListener() {
    // These are the only values that onKickOut and onKickOutByTeacher pass to onImKickOutNotify;
    // the notice payloads are not forwarded.
    public static final int KICK_OUT_NOTIFY_CODE = 1;
    public static final int KICK_OUT_BY_TEACHER_CODE = 2;

    @Override
    public void onStateChanged(final WebSocketClient.State state) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (liveListener != null) {
            liveListener.onImWebSocketStateChanged(state);
          }
        }
      });
    }

    @Override
    public void onImLoginSuccess(final ImLiveLoginRes.DataBean loginRes) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          ImListener imListener = LiveRoom.this.imListener;
          if (imListener != null) {
            imListener.onImLoginSuccess(loginRes);
          }
        }
      });
    }

    @Override
    public void onChatRoomDissolve() {
      handler.post(new Runnable() {
        @Override
        public void run() {
          ImListener imListener = LiveRoom.this.imListener;
          if (imListener != null) {
            imListener.onChatRoomDissolve();
          }
        }
      });
    }

    @Override
    public void onForbidStatusNotify(final ImLiveForbidStatus.DataBean forbidStatus, final boolean isAll) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          ImListener imListener = LiveRoom.this.imListener;
          if (imListener != null) {
            imListener.onForbidStatusNotify(forbidStatus, isAll);
          }
        }
      });
    }

    @Override
    public void onImLoginFailed(final int failCode, final String desc) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          ImListener imListener = LiveRoom.this.imListener;
          if (imListener != null) {
            imListener.onImLoginFailed(failCode, desc);
          }
        }
      });
    }

    @Override
    public void onReceiveMsgNotify(final ImLiveReceiveMsgNotify.DataBean msgNotify) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          ImListener imListener = LiveRoom.this.imListener;
          if (imListener != null) {
            imListener.onReceiveMsgNotify(msgNotify);
          }
        }
      });
    }

    @Override
    public void onSendMsgFailed(final int failCode, final ImLiveSendMsgRes.DataBean msg) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          ImListener imListener = LiveRoom.this.imListener;
          if (imListener != null) {
            imListener.onSendMsgFailed(failCode, msg);
          }
        }
      });
    }

    @Override
    public void onSendMsgSuccess(final ImLiveSendMsgRes.DataBean sendMsg) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          ImListener imListener = LiveRoom.this.imListener;
          if (imListener != null) {
            imListener.onSendMsgSuccess(sendMsg);
          }
        }
      });
    }

    @Override
    public void onAnnouncementNotify(ImLiveAnnouncement.DataBean announcementNotify) {

    }

    @Override
    public void onUserBatchOffline(final int iRoomId) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          ImListener imListener = LiveRoom.this.imListener;
          if (imListener != null) {
            imListener.onUserBatchOffline(iRoomId);
          }
        }
      });
    }

    @Override
    public void onUserInOutNotify(final ImLiveUserInOutNotify.DataBean userInOutNotify) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          ImListener imListener = LiveRoom.this.imListener;
          if (imListener != null) {
            imListener.onUserInOutNotify(userInOutNotify);
          }
        }
      });
    }

    @Override
    public void onKickOut(final ImLiveKickOutNotify.DataBean kickNotify) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          ImListener imListener = LiveRoom.this.imListener;
          if (imListener != null) {
            imListener.onImKickOutNotify(KICK_OUT_NOTIFY_CODE);
          }
        }
      });
    }

    @Override
    public void onKickOutByTeacher(ImLiveKickOutNotifyByTeacher.DataBean commandNotify) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          ImListener imListener = LiveRoom.this.imListener;
          if (imListener != null) {
            imListener.onImKickOutNotify(KICK_OUT_BY_TEACHER_CODE);
          }
        }
      });
    }
  };

}
