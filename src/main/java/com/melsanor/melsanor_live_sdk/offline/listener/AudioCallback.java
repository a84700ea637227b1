/*
 * Receives the outcome of an offline audio lookup: the AudioInfo on success, or a text message on
 * failure.
 */
package com.melsanor.melsanor_live_sdk.offline.listener;

import com.melsanor.melsanor_live_sdk.offline.entity.AudioInfo;

/**
 * 离线音频地址查询结果。
 */
public interface AudioCallback {
    void onAudioCallback(AudioInfo audioInfo);

    void onAudioCallbackFailed(String msg);
}
