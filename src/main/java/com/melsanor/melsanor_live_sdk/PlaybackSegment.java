/*
 * Turns a PlaybackUrlInfo into an ordered list of video pieces on a single play timeline. Primary
 * pieces from the sequence infos share the main play URL; shared pieces bring their own URL and
 * type. After sorting by sequence, one pass gives each piece its start on the combined timeline,
 * its running end, how much non-primary time comes before it, and whether it marks a return from
 * non-primary to primary content.
 */
package com.melsanor.melsanor_live_sdk;

import com.melsanor.melsanor_live_sdk.utils.CommonUtils2;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlaybackUrlInfo;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.SequenceInfo;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.SharedPlaybackUrlInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * 视频片段
 */

public class PlaybackSegment {
    public static final int TYPE_PRIMARY = 1;
    public static final int TYPE_SECONDARY = 2;
    public static final int TYPE_TERTIARY = 3;

    private String playUrl;
    /**
     * start and end are the piece's position as supplied at construction (end = start + duration);
     * the timeline values below are filled in by buildPlaybackList.
     */
    private double start, duration, end;
    /**
     * startTime is the summed duration of earlier pieces, startOffset is startTime plus this
     * duration, and adjustedStart holds the non-primary time described in buildPlaybackList.
     */
    private double startOffset, adjustedStart, startTime;
    private int type;
    private long sequence;

    // 该片段为分段点：前一片段不是主片段而本片段是主片段
    private boolean switchPoint;

    public PlaybackSegment(String playUrl, double duration, double start, long sequence, int type) {
        this.playUrl = playUrl;
        this.duration = duration;
        this.start = start;
        this.end = start + duration;
        this.sequence = sequence;
        this.type = type;
    }

    public long getSequence() {
        return sequence;
    }

    public double getDuration() {
        return duration;
    }

    public void setStartTime(double time) {
        startTime = time;
    }

    public double getEnd() {
        return end;
    }

    public double getStart() {
        return start;
    }

    public double getAdjustedStart() {
        return adjustedStart;
    }

    public double getStartTime() {
        return startTime;
    }

    public int getType() {
        return type;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public boolean isSwitchPoint() {
        return switchPoint;
    }

    public void setSwitchPoint(boolean value) {
        switchPoint = value;
    }

    public void setAdjustedStart(double adjustedStart) {
        this.adjustedStart = adjustedStart;
    }

    public double getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(double startOffset) {
        this.startOffset = startOffset;
    }

    /**
     * 构件视频片段
     *
     * @param info 回放视频信息
     * @return 视频片段列表
     */
    public static LinkedList<PlaybackSegment> buildPlaybackList(PlaybackUrlInfo info) {
        // A null info gives null, not an empty list.
        if (info == null) return null;
        String playUrl = info.getPlayUrl();
        SequenceInfo[] sequenceInfos = info.getSequenceInfos();
        SharedPlaybackUrlInfo[] sharedPlaybackUrlInfos = info.getSharedPlaybackUrlInfos();

        LinkedList<PlaybackSegment> segments = new LinkedList<>();
        if (sequenceInfos != null && sequenceInfos.length > 0) {
            for (SequenceInfo sequenceInfo : sequenceInfos) {
                PlaybackSegment psegment = new PlaybackSegment(playUrl, sequenceInfo.getiDuration(), sequenceInfo.getiStart(), sequenceInfo.getlSequence(), TYPE_PRIMARY);
                segments.add(psegment);
            }
        }
        if (sharedPlaybackUrlInfos != null && sharedPlaybackUrlInfos.length > 0) {
            for (SharedPlaybackUrlInfo segmentInfo : sharedPlaybackUrlInfos) {
                PlaybackSegment psegment = new PlaybackSegment(segmentInfo.getPlayUrl(), segmentInfo.getiDuration(), segmentInfo.getiStartTime(), segmentInfo.getlSequence(), segmentInfo.geteUrlType());
                segments.add(psegment);
            }
        }
        // Collections.sort is stable, so with equal sequences primary pieces stay ahead of shared
        // ones, as they were added first.
        Collections.sort(segments, new Comparator<PlaybackSegment>() {
            @Override
            public int compare(PlaybackSegment o1, PlaybackSegment o2) {
                return (int) (o1.getSequence() - o2.getSequence());
            }
        });
        for (int i = 0; i < segments.size(); i++) {
            PlaybackSegment segment = segments.get(i);

            // The first piece starts the timeline at 0 whatever its type, so its running end is
            // just its duration.
            if (i == 0) {
                segment.setStartTime(0);
                segment.setAdjustedStart(0);
                segment.setStartOffset(segment.getDuration());
                segment.setSwitchPoint(false);
            } else {
                PlaybackSegment preSeg = segments.get(i - 1);

                // Example with A primary 10s, B type 2 for 5s, C primary 20s: only C is a switch
                // point.
                segment.setSwitchPoint(preSeg.getType() != TYPE_PRIMARY && segment.getType() == TYPE_PRIMARY);

                // For a primary piece adjustedStart sums the durations of every earlier
                // non-primary piece (C gets 5); a non-primary piece takes the previous piece's
                // running end (B gets 10).
                if (segment.getType() == TYPE_PRIMARY) {
                    double adjust = 0;
                    // 通用片段进行累加
                    for (int k = 0; k < i; k++) {
                        PlaybackSegment k_segment = segments.get(k);
                        if (k_segment.getType() != TYPE_PRIMARY) {
                            adjust = CommonUtils2.add(adjust, k_segment.getDuration());
                        }
                    }
                    segment.setAdjustedStart(adjust);
                } else {
                    segment.setAdjustedStart(preSeg.getStartOffset());
                }
                // Running totals: A spans 0 to 10, B 10 to 15, C 15 to 35.
                segment.setStartTime(preSeg.getStartOffset());
                segment.setStartOffset(CommonUtils2.add(preSeg.getStartOffset(), segment.getDuration()));
            }
        }
        // Without any pieces, one primary piece covering the full duration is returned; its
        // timeline fields stay at 0, including startOffset.
        if (segments.size() == 0) {
            // 如果没有返回片段，则播放完整的
            PlaybackSegment psegment = new PlaybackSegment(playUrl, info.getiDuration(), 0, info.getlSequence(), TYPE_PRIMARY);
            segments.add(psegment);
        }
        return segments;
    }
}
