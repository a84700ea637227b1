/*
 * Rebuilds whiteboard page state for offline playback from a map of message batches keyed by
 * sequence time. restorePage finds the newest keyframe message (type 10008) before the seek time
 * and parses it as a Page. It then folds in the traces (10006), erasures (10007) and scroll
 * notices (10021) that come after the keyframe, up to the seek time, and queues the result.
 * replayUpTo instead sends every message in a forward window straight to the dispatcher. Both use
 * collectMessages, which walks the keys in ascending order.
 */
package com.melsanor.melsanor_live_sdk.offline;

import com.melsanor.melsanor_live_sdk.channel.PlayType;
import com.melsanor.melsanor_live_sdk.dispatch.MessageDispatcher;
import com.melsanor.melsanor_live_sdk.dispatch.OperationQueue;
import com.melsanor.melsanor_live_sdk.offline.entity.VideoFullMessageEntity;
import com.melsanor.melsanor_live_sdk.utils.CommonUtils2;
import com.melsanor.melsanor_live_sdk.utils.JsonUtils;
import com.melsanor.melsanor_live_sdk.utils.Logger2;
import com.melsanor.melsanor_live_sdk.utils.blankjUtils.StringUtils;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.ClientMsgBody;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.EraseTrace;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Page;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PageScrollNotify;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Point;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.RoomInfo;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Trace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageReplayer {

    private MessageDispatcher sender;
    private long roomId;
    private Map<Long, ClientMsgBody[]> sequenceMap;

    public PageReplayer(VideoFullMessageEntity entity) {
        if (entity == null) return;
        sequenceMap = entity.getSequenceMap();
        if (sequenceMap == null) {
            sequenceMap = new HashMap<>();
        }
        // If the room info is missing, roomId stays 0 when the dispatcher is built.
        RoomInfo room = entity.getRoomInfo();
        if (room != null) {
            roomId = room.getiRoomId();
        }
        sender = new MessageDispatcher(roomId, PlayType.OFFLINE);
    }

    /**
     * 如果找不到就不绘制
     */
    public void replayUpTo(long sequence, int sendSeconds) {
        try {
            // The window runs from just after sequence up to sequence plus sendSeconds in
            // milliseconds; for example, sequence 5000 with sendSeconds 2 dispatches the batches
            // keyed above 5000 up to and including 7000.
            List<ClientMsgBody> bodies = collectMessages(sequence, sequence + sendSeconds * 1000L);
            if (bodies == null) return;
            for (ClientMsgBody body : bodies) {
                sender.dispatchBody(body);
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    public void restorePage(long seek) {
        // Pending operations are cleared before the rebuilt page is queued, so work queued for the
        // old position cannot run after the seek.
        OperationQueue.getInstance().clear();
        Page page = buildPage(seek);
        if (page == null) return;
        sender.markOffline(page);
        OperationQueue.getInstance().enqueue(page, 3);
    }

    private Page buildPage(long timePoint) {
        try {
            long keyFrameTime = 0;
            // Because minDiff starts at timePoint, only keys above 0 and not after timePoint can
            // win; for example, a seek to 9000 with keyframes at 3000 and 8000 picks 8000 (diff
            // 1000). If none qualifies, keyFrameTime stays 0, and unless key 0 exists, the lookup
            // below ends in the catch and null is returned.
            long minDiff = timePoint;
            for (long time : sequenceMap.keySet()) {
                ClientMsgBody[] array = sequenceMap.get(time);
                if (array == null || array.length == 0) continue;
                if (array[0].geteType() != 10008) continue;
                long timeDiff = timePoint - time;
                if (timeDiff >= 0 && timeDiff < minDiff) {
                    keyFrameTime = time;
                    minDiff = timeDiff;
                }
            }

            ClientMsgBody[] bodies = sequenceMap.get(keyFrameTime);
            // The keyframe batch's first body holds the whole page as JSON.
            String page3 = bodies[0].getBytes();
            if (StringUtils.isEmpty(page3)) return null;
            Page page = JsonUtils.fromJson(page3, Page.class);
            if (page == null) return null;
            // The page is stamped with the seek time rather than the keyframe time.
            page.setSequence(timePoint);

            // The start bound is exclusive, so the keyframe batch itself is not applied again;
            // only batches after it, up to and including the seek time, are folded in.
            List<ClientMsgBody> messages = collectMessages(keyFrameTime, timePoint);
            applyMessages(page, messages);

            return page;
        } catch (Exception e) {
            Logger2.logException(e);
            return null;
        }
    }

    /**
     * The keys are copied and sorted on each call because the map gives no order. Start is
     * exclusive and end is inclusive, every body of each matching batch is added, and null is
     * returned instead of an empty list when nothing matches.
     */
    private List<ClientMsgBody> collectMessages(long start, long end) {
        List<ClientMsgBody> bodies = new ArrayList<>();
        List<Long> sequences = new ArrayList<>(sequenceMap.keySet());
        Collections.sort(sequences);
        for (long sequence : sequences) {
            if (sequence <= start) continue;
            if (sequence > end) break;
            ClientMsgBody[] array = sequenceMap.get(sequence);
            bodies.addAll(Arrays.asList(array));
        }
        if (bodies.size() == 0) return null;
        return bodies;
    }

    private void applyMessages(Page page, List<ClientMsgBody> messages) {
        if (messages == null || messages.size() == 0) return;
        for (ClientMsgBody msg : messages) {
            String bytes = msg.getBytes();
            if (StringUtils.isEmpty(bytes)) continue;
            // Any other message type is ignored when rebuilding a page.
            int eType = msg.geteType();
            if (eType == 10006) {
                applyTrace(bytes, page);
            } else if (eType == 10007) {
                applyEraseTrace(bytes, page);
            } else if (eType == 10021) {
                applyScrollNotify(bytes, page);
            }
        }
    }

    private void applyTrace(String json, Page page) {
        Trace trace = JsonUtils.fromJson(json, Trace.class);
        if (trace == null) return;

        int traceId = trace.getiId();
        Map<Integer, Trace> traceMap = page.getTraces();
        // A trace id already on the page is extended by appending the new points after its
        // existing ones; a new id is stored as parsed.
        Trace existTrace = traceMap.get(traceId);
        if (existTrace != null) {
            Point[] merge = CommonUtils2.concat(existTrace.getPoints(), trace.getPoints());
            existTrace.setPoints(merge);
        } else {
            traceMap.put(traceId, trace);
        }
    }

    private void applyScrollNotify(String json, Page page) {
        PageScrollNotify scrollNotify = JsonUtils.fromJson(json, PageScrollNotify.class);
        if (scrollNotify == null) return;

        // Only a scroll for this page's id and courseware moves it.
        if (scrollNotify.getiPageId() == page.getiPageId()
                && scrollNotify.getiCoursewareId() == page.getiCoursewareId()) {
            page.setiScrollPosition(scrollNotify.getiScrollPosition());
        }
    }

    private void applyEraseTrace(String json, Page page) {
        EraseTrace eraseTrace = JsonUtils.fromJson(json, EraseTrace.class);
        if (eraseTrace == null) return;

        // Only erasures for this page's id and courseware remove traces.
        if (eraseTrace.getiPageId() == page.getiPageId()
                && eraseTrace.getiCoursewareId() == page.getiCoursewareId()) {
            int[] ids = eraseTrace.getTraceIds();
            for (int id : ids) {
                page.getTraces().remove(id);
            }
        }
    }
}
