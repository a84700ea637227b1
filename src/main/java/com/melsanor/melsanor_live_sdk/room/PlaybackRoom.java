/*
 * Plays back a recorded session over a PlaybackChannel. Connecting opens the channel, and
 * openPlaybackChannel logs in with the pseudo-init parameter if one is set, otherwise with the
 * short-video login parameter. A successful login creates a ChatRecordFetcher, reports the page,
 * stores the play URLs, and posts the room info to the callback. It also sends video info unless
 * the session has ended, and forwards any promotes. Player events are routed as follows: seek
 * requests a page, progress requests incremental messages, and time updates fetch chat records. A
 * refresh request marks the channel stale and relaunches, so the next open reuses the existing
 * channel instead of building a new one.
 */
package com.melsanor.melsanor_live_sdk.room;

import android.content.Context;
import android.util.Log;

import com.melsanor.melsanor_live_sdk.ChatRecordFetcher;
import com.melsanor.melsanor_live_sdk.channel.PlaybackChannel;
import com.melsanor.melsanor_live_sdk.launch.AuthResult;
import com.melsanor.melsanor_live_sdk.listener.OnAuthListener;
import com.melsanor.melsanor_live_sdk.listener.OnErrorListener;
import com.melsanor.melsanor_live_sdk.listener.PromotesListener;
import com.melsanor.melsanor_live_sdk.utils.CommonUtils2;
import com.melsanor.melsanor_live_sdk.utils.DebugUtils;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlatformInitParam;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlaybackUrlInfo;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Promote;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PseudoInitParam;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.RoomInfo;
import com.melsanor.melsanor_live_sdk.websocket.packet.videoclient.ShortVideoLoginParam;
import com.melsanor.melsanor_live_sdk.websocket.packet.videoclient.VideoLoginRes;

import java.lang.ref.WeakReference;
import java.util.List;

public class PlaybackRoom extends RoomBase implements PromotesRegistry {
  /**
   * Used only when pseudoInitParam is null.
   */
  private ShortVideoLoginParam videoLoginParam;
  private PseudoInitParam pseudoInitParam;
  private PlaybackChannel playbackChannel;
  private PromotesListener promotesListener;
  private List<String> playUrls;
  /**
   * Set by onRefreshRequired and cleared by every openPlaybackChannel.
   */
  private boolean channelStale;

  public PlaybackRoom(WeakReference<Context> contextRef, String token, String uid, String account, boolean thirdPartyReq,
                      OnAuthListener authListener) {
    super(contextRef, token, uid, account, thirdPartyReq, authListener);
  }

  public PlaybackRoom(WeakReference<Context> contextRef, PlatformInitParam params) {
    super(contextRef, params);
  }

  @Override
  void onConnected(AuthResult authResult) {
    openPlaybackChannel(authResult);
  }

  /**
   * Three cases: not stale means any old channel is released and a new one built; stale with an
   * existing channel means it is kept; stale with no channel means a new one is built. Every case
   * then logs in.
   */
  void openPlaybackChannel(AuthResult authResult) {
    // A stale channel is kept and logged in again instead of being recreated
    if (!channelStale || playbackChannel == null) {
      if (playbackChannel != null) {
        playbackChannel.release();
        playbackChannel = null;
      }
      playbackChannel = new PlaybackChannel(playbackCallback, contextRef.get());
    }
    channelStale = false;
    // Guards against a missing channel before logging in.
    if (playbackChannel == null) return;
    if (pseudoInitParam != null) {
      playbackChannel.loginPseudo(authResult, pseudoInitParam);
    } else {
      playbackChannel.login(authResult, videoLoginParam);
    }
  }

  @Override
  void onStop() {
    super.onStop();
    if (playbackChannel != null) {
      playbackChannel.release();
      playbackChannel = null;
    }
  }

  public void setVideoLoginParam(ShortVideoLoginParam videoLoginParam) {
    this.videoLoginParam = videoLoginParam;
  }

  public void setPseudoInitParam(PseudoInitParam pseudoInitParam) {
    this.pseudoInitParam = pseudoInitParam;
  }

  /** 本次回放的全部视频地址 */
  void setPlayUrls(List<String> playUrls) {
    this.playUrls = playUrls;
  }

  @Override
  public void setPromotesListener(PromotesListener promotesListener) {
    this.promotesListener = promotesListener;
  }

  @Override
  void clearListeners() {
    super.clearListeners();
    promotesListener = null;
  }

  @Override
  public void onSeek(long position) {
    PlaybackChannel playbackChannel = this.playbackChannel;
    if (playbackChannel != null) {
      playbackChannel.requestPage(position);
    }
  }

  @Override
  public void onProgressUpdate(long duration, int level) {
    PlaybackChannel playbackChannel = this.playbackChannel;
    if (playbackChannel != null) {
      playbackChannel.requestIncrementalMessages(duration, level);
    }
  }

  @Override
  public void onTimeUpdate(long pos, long duration) {
    ChatRecordFetcher imClient = this.imClient;
    if (imClient != null) {
      imClient.fetchChatRecords(pos, duration, false);
    }
  }

  private PlaybackChannel.PlaybackListener2 playbackCallback = new PlaybackChannel.PlaybackListener2() {
    @Override
    public void onLoginSuccess(VideoLoginRes res) {
      RoomInfo roomInfo = res.getRoomInfo();
      roomInfo.setiStatus(2);
      PlaybackUrlInfo[] videoPlayUrls = res.getVideoPlayUrls();
      Log.d("PlayUrl", DebugUtils.describe(videoPlayUrls[0]));
      imClient = new ChatRecordFetcher(imListener, roomInfo.getiImId());
      reportPage(roomInfo.getPage(), res.getiUserId(), roomInfo.getiRoomId(), false);
      setPlayUrls(CommonUtils2.getPlayUrls(videoPlayUrls));
      postRoomInfo(roomInfo, 0L);
      // For an ended session no page change or playback URL is pushed, though the room info is
      // still posted.
      if (!res.isEnded() ) {
        notifyVideoInfo(roomInfo, videoPlayUrls);
      }
      Promote[] promotes = res.getPromotes();
      // An empty promote array returns before the listener is called.
      if (promotes.length == 0) return;

      if (promotesListener != null) {
        promotesListener.onPlaybackPromotesNotify(promotes);
      }
    }

    @Override
    public void onRefreshRequired() {
      if (launcher != null) {
        channelStale = true;
        launcher.relaunch();
      }
    }

    @Override
    public boolean isPlaying() {
      RoomCallback callback = PlaybackRoom.this.callback;
      return callback != null && callback.isPlaying();
    }

    @Override
    public void onVideoError(com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Error error) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          OnErrorListener errorListener = PlaybackRoom.this.errorListener;
          if (errorListener != null) {
            errorListener.onVideoError(error);
          }
        }
      });
    }

    @Override
    public void onNetworkLost() {
      RoomCallback callback = PlaybackRoom.this.callback;
      if (callback != null) {
        callback.onPrepared();
      }
    }
  };

}
