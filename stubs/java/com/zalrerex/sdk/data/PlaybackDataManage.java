package com.zalrerex.sdk.data;

import com.zalrerex.sdk.event.AutoScrollListener;
import com.zalrerex.sdk.event.HtDispatchPlaybackMsgListener;
import com.zalrerex.sdk.module.ChatEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vendor live SDK's chat history of the room now open: the room's history plus
 * the messages sent and received since (main thread only).
 */
public class PlaybackDataManage {
    public enum DataType { CHAT }

    private static final PlaybackDataManage INSTANCE = new PlaybackDataManage();
    private final List<ChatEntity> chatList = new ArrayList<>();
    private HtDispatchPlaybackMsgListener chatListener;
    private AutoScrollListener autoScrollListener;

    public static PlaybackDataManage getInstance() {
        return INSTANCE;
    }

    public List<ChatEntity> getChatList() {
        return chatList;
    }

    public void setChatListener(HtDispatchPlaybackMsgListener listener) {
        chatListener = listener;
    }

    public void startAutoScroll(AutoScrollListener listener, DataType type) {
        autoScrollListener = listener;
    }

    /** The whole history is held already, so a load reports the list as it stands. */
    public void loadDownMoreData(DataType type) {
        if (chatListener != null) chatListener.getPlaybackMsgSuccess(chatList.size() - 1);
    }

    public void reset() {
        chatList.clear();
        chatListener = null;
        autoScrollListener = null;
    }

    public void setHistory(List<ChatEntity> history) {
        chatList.clear();
        if (history != null) chatList.addAll(history);
        loadDownMoreData(DataType.CHAT);
        if (autoScrollListener != null) autoScrollListener.scrollToItem(chatList.size() - 1);
    }

    public void addChat(ChatEntity entity) {
        chatList.add(entity);
        if (autoScrollListener != null) autoScrollListener.scrollToItem(chatList.size() - 1);
    }
}
