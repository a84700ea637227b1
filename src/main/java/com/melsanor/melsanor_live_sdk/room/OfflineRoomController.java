/*
 * Replays a recorded room from a VideoFullMessageEntity without any live connection. Setting the
 * callback pushes the recorded room info, video URLs and a finish signal at once. Seeks and
 * progress ticks drive the PageReplayer to restore and advance the page, and time updates fetch
 * chat records once an IM listener has built the fetcher. After onStop the replayer is null, so
 * seeks and progress are ignored.
 */
package com.melsanor.melsanor_live_sdk.room;

import com.melsanor.melsanor_live_sdk.ChatRecordFetcher;
import com.melsanor.melsanor_live_sdk.launch.AuthResult;
import com.melsanor.melsanor_live_sdk.listener.ImListener;
import com.melsanor.melsanor_live_sdk.offline.PageReplayer;
import com.melsanor.melsanor_live_sdk.offline.entity.VideoFullMessageEntity;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Page;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.RoomInfo;

public class OfflineRoomController extends RoomBase  {

    private PageReplayer offlinePlayer;
    private VideoFullMessageEntity entity;

    public OfflineRoomController(VideoFullMessageEntity data) {
        super();
        this.entity = data;
        offlinePlayer = new PageReplayer(data);
    }

    @Override
    public void setCallback(BaseLiveRoom.RoomCallback callback) {
        super.setCallback(callback);

        RoomInfo roomInfo = entity.getRoomInfo();

        Page page = roomInfo.getPage();
        // Marks the page offline and tags it with the room id before it is posted.
        if (page != null) {
            page.setOffline(true);
            page.setLiveId(roomInfo.getiRoomId());
        }
        notifyVideoInfo(roomInfo, entity.getVideoPlayUrls());
        postRoomInfo(roomInfo, 500);
        callback.onFinish();
    }

    @Override
    void onStop() {
        super.onStop();
        offlinePlayer = null;
    }

    @Override
    void onConnected(AuthResult config) { }

    @Override
    public void setImListener(ImListener imListener) {
        super.setImListener(imListener);
        // Each call replaces any earlier fetcher, keyed by the recorded IM id.
        imClient = new ChatRecordFetcher(imListener, entity.getRoomInfo().getiImId());
    }

    @Override
    public void onSeek(long time) {
        if (offlinePlayer != null) {
            offlinePlayer.restorePage(time);
        }
    }

    @Override
    public void onProgressUpdate(long playTime, int progress) {
        if (offlinePlayer != null) {
            offlinePlayer.replayUpTo(playTime, progress);
        }
    }

    @Override
    public void onTimeUpdate(long playTime, long totalTime) {
        // No chat is fetched until setImListener has run.
        if (imClient != null) {
            imClient.fetchChatRecords(playTime, totalTime, true);
        }
    }
}
