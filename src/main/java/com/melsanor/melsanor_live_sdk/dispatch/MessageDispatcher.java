/*
 * Turns server message strings into page, trace, erase-trace and page-scroll objects and pushes
 * each into the shared OperationQueue singleton with a numeric operation type, where they wait
 * until drainUntil releases them in sequence order. Single messages go through dispatchMessage,
 * and batch or get-page responses go through handleBatch and handleGetPage. Those two handlers
 * return false only when hasFatalError rejects the response. Pages also pass through showPage,
 * which either tags them as offline or starts caching their images before queuing.
 */
package com.melsanor.melsanor_live_sdk.dispatch;

import android.content.Context;

import com.melsanor.melsanor_live_sdk.channel.PlayType;
import com.melsanor.melsanor_live_sdk.utils.JsonUtils;
import com.melsanor.melsanor_live_sdk.utils.Logger2;
import com.melsanor.melsanor_live_sdk.utils.SimpleImageLoader;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.ClientMsgBody;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.EraseTrace;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Page;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PageScrollNotify;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Trace;
import com.melsanor.melsanor_live_sdk.websocket.packet.videoclient.BaseVideoHttpRes;
import com.melsanor.melsanor_live_sdk.websocket.packet.videoclient.GetPageRes;
import com.melsanor.melsanor_live_sdk.websocket.packet.videoclient.VideoBatchRes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 消息分发。
 * - 服务器下发的消息  ==> 分发器 ==> 对应的消息处理器
 */
public class MessageDispatcher {

  /**
   * Chooses in showPage between offline tagging and image caching, and decides the live flag
   * passed to the image loader.
   */
  private PlayType playType;

  /**
   * Set only by the context constructor, so it stays null on an offline dispatcher.
   */
  private Context context;
  /**
   * Set only by the offline constructor, so markOffline on a context-built dispatcher writes 0.
   */
  private long    liveId;


  /**
   * 实例对象。
   *
   * @param context  Context
   * @param playType 直播类型
   */
  public MessageDispatcher(Context context, PlayType playType) {
    this.context = context;
    this.playType = playType;
  }

  /**
   * 构造一个离线对象
   *
   * @param liveId   直播ID
   * @param playType 直播类型
   */
  public MessageDispatcher(long liveId, PlayType playType) {
    this.liveId = liveId;
    this.playType = playType;
  }

  /**
   * 根据不同的类型做不同的操作
   *
   * @param eType     类型
   * @param strMsgBuf 解析对象
   */
  public void dispatchMessage(int eType, String strMsgBuf) {
    // Each known type maps to one parser and queue type: 10006 to 1, 10007 to 2, 10008 to 3, and
    // 10021 to 4; unknown types are silently dropped.
    switch (eType) {
      case 10006:
        parseTrace(strMsgBuf);
        break;
      case 10007:
        parseEraseTrace(strMsgBuf);
        break;
      case 10008:
        parsePage(strMsgBuf);
        break;
      case 10021:
        parsePageScroll(strMsgBuf);
        break;
      default:
        break;
    }
  }

  public void dispatchBody(ClientMsgBody body) {
    dispatchMessage(body.geteType(), body.getBytes());
  }

  // 获取到PAGE, 显示PAGE
  private void parsePage(String strMsgBuf) {
    Page page = JsonUtils.fromJson(strMsgBuf, Page.class);
    showPage(page);
  }

  // 原图上画线
  private void parseTrace(String strMsgBuf) {
    Trace trace = JsonUtils.fromJson(strMsgBuf, Trace.class);
    // A null parse result is not queued, because enqueue ignores null.
    OperationQueue.getInstance().enqueue(trace, 1);
  }

  // parse PageScrollNotify
  private void parsePageScroll(String strMsgBuf) {
    PageScrollNotify notify = JsonUtils.fromJson(strMsgBuf, PageScrollNotify.class);
    if (notify != null) {
      OperationQueue.getInstance().enqueue(notify, 4);
    }
  }

  // parse erase trace
  private void parseEraseTrace(String strMsgBuf) {
    EraseTrace trace = JsonUtils.fromJson(strMsgBuf, EraseTrace.class);
    OperationQueue.getInstance().enqueue(trace, 2);
  }

  // 一张PPT进行展示
  private void showPage(Page page) {
    if (page == null) {
      return;
    }
    // Offline pages only get the offline flag and liveId; image caching runs for every other play
    // type, with a flag that is true only for LIVE.
    if (playType == PlayType.OFFLINE) {
      markOffline(page);
    } else {
      // 缓存所有的课件图片
      SimpleImageLoader.getInstance().cachePageImages(page, context, playType == PlayType.LIVE);
    }

    // 推入操作队列
    OperationQueue.getInstance().enqueue(page, 3);
  }

  /**
   * mark each page offline
   *
   * @param page page
   */
  public void markOffline(Page page) {
    page.setOffline(true);
    page.setLiveId(liveId);
  }

  /**
   * handle batch message
   *
   * @param strMsgBuf json
   * @return false on fatal error
   */
  public boolean handleBatch(String strMsgBuf) {
    try {
      VideoBatchRes videoBatchRes = JsonUtils.fromJson(strMsgBuf, VideoBatchRes.class);
      // 无效数据
      if (hasFatalError(videoBatchRes)) {
        return false;
      }
      Map<?, ClientMsgBody[]> sequenceMap = videoBatchRes.getSequenceMap();
      if (sequenceMap == null || sequenceMap.size() == 0) {
        return true;
      }

      // Bodies are dispatched in map iteration order, and the queue then reorders them by
      // sequence.
      List<ClientMsgBody[]> all = new ArrayList<>(sequenceMap.values());
      for (ClientMsgBody[] bodies : all) {
        for (ClientMsgBody body : bodies) {
          dispatchBody(body);
        }
      }
    } catch (Exception ex) {
      // An exception part-way leaves the remaining bodies undispatched, yet the method still
      // reports success.
      Logger2.logException(ex);
    }
    // 非致命错误
    return true;
  }

  /**
   * handle getPage
   *
   * @param strMsgBuf json
   * @return false on fatal error
   */
  public boolean handleGetPage(String strMsgBuf) {
    Page page = null;
    try {
      GetPageRes getPageRest = JsonUtils.fromJson(strMsgBuf, GetPageRes.class);
      // 服务器返回的错误信息
      if (hasFatalError(getPageRest)) {
        return false;
      }
      page = getPageRest.getPage();
    } catch (Exception e) {
      Logger2.logException(e);
    }
    // A failed parse leaves page null, which showPage ignores, so the result is still true.
    showPage(page);
    // 非致命错误
    return true;
  }

  private boolean hasFatalError(BaseVideoHttpRes baseVideoHttpRes) {
    // A null response counts as fatal, as do error codes 40002 and 40004; any other code, or no
    // error, is treated as non-fatal.
    if (baseVideoHttpRes == null) {
      return true;
    }
    com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Error error = baseVideoHttpRes.getErr();
    // business error
    if (error != null && (error.getiCode() == 40002 || error.getiCode() == 40004)) {
      // fatal error
      return true;
    }
    // no error
    return false;
  }
}
