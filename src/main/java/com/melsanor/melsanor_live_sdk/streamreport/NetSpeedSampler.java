/*
 * Samples the player's TCP speed once a second on this handler's thread and keeps the readings in
 * a queue bounded at ten for averaging. startSampling posts the first message, and each handled
 * message takes a reading and reposts itself, so sampling continues until stopSampling removes the
 * pending message.
 */
package com.melsanor.melsanor_live_sdk.streamreport;

import android.os.Handler;
import android.os.Message;

import com.melsanor.melsanor_live_sdk.ijkplayer.widget.media.IjkVideoView;
import com.melsanor.melsanor_live_sdk.utils.BoundedQueue;

import java.lang.ref.SoftReference;

public class NetSpeedSampler extends Handler {

    private static long sampleIntervalMs = 1000;
    public static int sampleWhat = 1;

    private SoftReference<IjkVideoView> videoView;
    /**
     * 10s的样本
     */
    private BoundedQueue<Integer> speeds = new BoundedQueue<>(10);

    public NetSpeedSampler(SoftReference<IjkVideoView> videoView) {
        this.videoView = videoView;
    }

    public int getAverageSpeed() {
        int size = 0;
        int sum = 0;
        for (Integer speed : speeds) {
            sum += speed;
            size++;
        }
        // This is an integer average that truncates and returns 0 with no samples; for example,
        // readings 300 and 301 give 300.
        return size == 0 ? 0 : sum / size;
    }

    public void startSampling() {
        sendEmptyMessage(sampleWhat);
    }

    public void stopSampling() {
        removeMessages(sampleWhat);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == sampleWhat) {
            IjkVideoView videoView = this.videoView.get();
            // If the view has been cleared, the reading is skipped but the message is still
            // reposted, so the loop keeps running.
            if (videoView != null) {
                long tcpSpeed = videoView.getTcpSpeed();
                speeds.offer((int) (tcpSpeed / 1000));
            }
            sendEmptyMessageDelayed(sampleWhat, sampleIntervalMs);
        }
    }
}
