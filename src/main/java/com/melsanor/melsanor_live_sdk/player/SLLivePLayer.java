/*
 * Wraps the shared video view for live streams. The constructor passes true as the view's third
 * setting and registers a handler that turns the view's message 0 into a single onPrepared call.
 * setLivePlayUrlInfo loads a new stream URL and reports the stream's type to any demand callback.
 */
package com.melsanor.melsanor_live_sdk.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melsanor.melsanor_live_sdk.ijkplayer.widget.media.IjkVideoView;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlayUrlInfo;

/**
 * 描述：直播视频播放组件
 */
public class SLLivePLayer extends IjkVideoView {

  
    public SLLivePLayer(Context context, int type, int height) {
        super(context, type, true, height);
        this.setCallBackHandler(this.messageHandler);
    }

    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // 0: 播放器准备完成
                case 0:
                    // prepareFlag limits this to one onPrepared per prepare cycle; the listener is
                    // used without a null check, so it must be set before the view prepares.
                    if (!prepareFlag) {
                        getOnPreparedListener().onPrepared(getMediaPlayer());
                        prepareFlag = true;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void release(boolean cleartargetstate) {
        super.release(cleartargetstate);
        // Drops queued messages 0 and 1 so that no prepared callback arrives after release.
        messageHandler.removeMessages(0);
        messageHandler.removeMessages(1);
    }

    /**
     * 描述  切换到直播
     *
     * @param afterLiveSwitch 直播切流Bean
     */
    public void setLivePlayUrlInfo(PlayUrlInfo afterLiveSwitch) {
        if (afterLiveSwitch == null) {
            return;
        }
        setVideoPath(afterLiveSwitch.getsUrl());
        if (demandVideoCallback != null) {
            demandVideoCallback.onVideoTypeChange(afterLiveSwitch.geteUrlType());
        }
    }

}
