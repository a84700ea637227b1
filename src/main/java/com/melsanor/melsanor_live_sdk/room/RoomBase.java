/*
 * Base room that holds the chat record fetcher and the empty player hooks that subclasses
 * override. onStop cancels and drops the fetcher, so subclasses call super.onStop to keep that
 * cleanup. notifyVideoInfo is shared by playback login and pushes the page and then a chosen
 * playback URL to the callback.
 */
package com.melsanor.melsanor_live_sdk.room;

import android.content.Context;

import com.melsanor.melsanor_live_sdk.ChatRecordFetcher;
import com.melsanor.melsanor_live_sdk.launch.AuthResult;
import com.melsanor.melsanor_live_sdk.listener.ImListener;
import com.melsanor.melsanor_live_sdk.listener.OnAuthListener;
import com.melsanor.melsanor_live_sdk.utils.CommonUtils2;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlatformInitParam;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlaybackUrlInfo;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.RoomInfo;

import java.lang.ref.WeakReference;

public class RoomBase extends BaseLiveRoom implements PlaybackListener2 {
  /**
   * Assigned on playback login and read by PlaybackRoom.onTimeUpdate; nulled by onStop after it is
   * cancelled.
   */
  ChatRecordFetcher imClient;

  @Override
  public void setCallback(RoomCallback callback) {
    super.setCallback(callback);
  }

  @Override
  void onStop() {
    if (imClient != null) {
      imClient.cancel();
      imClient = null;
    }
  }

  public RoomBase() {
  }

  public RoomBase(WeakReference<Context> contextRef, String token, String uid, String account, boolean thirdPartyReq,
                  OnAuthListener authListener) {
    super(contextRef, token, uid, account, thirdPartyReq, false, authListener);
  }

  @Override
  void onConnected(AuthResult authResult) {
  }

  @Override
  public void setImListener(ImListener imListener) {
    super.setImListener(imListener);
  }

  public RoomBase(WeakReference<Context> contextRef, PlatformInitParam params) {
    super(contextRef, params);
  }

  /**
   * callback is used without a null check, so it must be set before this is called. For an empty
   * or null URL array, only onPageChanged is called; otherwise CommonUtils2 picks one URL to pass
   * on.
   */
  void notifyVideoInfo(RoomInfo roomInfo, PlaybackUrlInfo[] videoPlayUrls) {
    callback.onPageChanged(roomInfo.getPage());
    if (videoPlayUrls == null || videoPlayUrls.length == 0) return;
    PlaybackUrlInfo playUrl = CommonUtils2.selectPlayUrl(videoPlayUrls);
    callback.onPlaybackUrl(playUrl);
  }

  @Override
  public void onSeek(long position) {

  }

  @Override
  public void onProgressUpdate(long duration, int level) {

  }

  @Override
  public void onTimeUpdate(long pos, long duration) {

  }
}
