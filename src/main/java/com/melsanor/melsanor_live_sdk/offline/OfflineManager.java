/*
 * A lazily created singleton that serves as the public entry for offline mode. Its environment and
 * host setters write LiveNetEnv's static settings, and every other method forwards to the
 * OfflineDownloadCenter singleton. It keeps no state of its own, so any call order the work needs
 * is set by the download center. Downloads and audio lookups each come in two forms: one keyed by
 * channel id with an app key and secret key, and one driven by a PlatformInitParam.
 */
package com.melsanor.melsanor_live_sdk.offline;

import android.content.Context;

import com.melsanor.melsanor_live_sdk.offline.listener.AudioCallback;
import com.melsanor.melsanor_live_sdk.offline.listener.DownLoadObserver;
import com.melsanor.melsanor_live_sdk.offline.listener.OfflineListener;
import com.melsanor.melsanor_live_sdk.utils.LiveNetEnv;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlatformInitParam;

/**
 * <p>
 * 离线模式API入口
 */

public class OfflineManager {
    public static final String TAG = "OfflineManager";
    /**
     * This field is volatile so that the double-checked locking in getInstance never hands another
     * thread a reference to a partly built instance.
     */
    private static volatile OfflineManager instance;

    private OfflineManager() {
    }

    public static OfflineManager getInstance() {
        // The first check skips the lock once the instance exists; the second check, inside the
        // lock, stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (OfflineManager.class) {
                if (instance == null) {
                    instance = new OfflineManager();
                }
            }
        }
        return instance;
    }

    /**
     * 环境设置
     */
    public void setEnvironment(LiveNetEnv.Env env) {
        LiveNetEnv.setEnv(env);
    }

    /**
     * 设置danmu、图片和上报域名
     */
    public void setHost(String danmuHost, String pictureHost, String reportHost) {
        LiveNetEnv.setHosts(danmuHost, pictureHost, reportHost);
    }

    public void init(Context context, int maxDownTask) {
        OfflineDownloadCenter.getInstance().init(context, maxDownTask);
    }

    /**
     * 设置视频储存根目录
     */
    public void setRootFolder(String rootPath) {
        OfflineDownloadCenter.getInstance().setStorageRoot(rootPath);
    }

    /**
     * 开始一次离线下载
     */
    public void startDownload(String channelId, String appKey, String secretKey, OfflineListener listener) {
        OfflineDownloadCenter.getInstance().fetchCourseData(channelId, appKey, secretKey, listener);
    }

    /**
     * 获取音频信息
     */
    public void getAudioInfo(String channelId, String appKey, String secretKey, AudioCallback audioCallback) {
        OfflineDownloadCenter.getInstance().fetchAudio(channelId, appKey, secretKey, audioCallback);
    }


    /**
     * 离线下载更新回调
     */
    public void addDownLoadObserver(String channelId, DownLoadObserver observer) {
        // The observer is handed to the center for that channel id; removeObserver clears it by
        // passing null through this same setter.
        OfflineDownloadCenter.getInstance().setDownloadObserver(channelId, observer);
    }

    /**
     * 暂停离线下载
     */
    public void pauseDownload(String channelId) {
        OfflineDownloadCenter.getInstance().stopDownload(channelId);
    }

    public void removeObserver(String channelId) {
        OfflineDownloadCenter.getInstance().setDownloadObserver(channelId, null);
    }


    /**
     * 获取单个课程的下载信息
     */
    public DownloadInfoMode getDownLoadInfo(String channelId) {
        // The returned info object comes from the center as is, so whether it can be null for an
        // unknown channel depends on the center.
        return OfflineDownloadCenter.getInstance().getDownloadInfo(channelId);
    }

    /**
     * 离线查询是否下载完成
     */
    public boolean isOfflineCompleted(String channelId) {
        return OfflineDownloadCenter.getInstance().isDownloaded(channelId);
    }

    /**
     * 根据id获取下载状态
     */
    public int getDownloadState(String id){
        return OfflineDownloadCenter.getInstance().getDownloadState(id);
    }

    /**
     * 删除下载的课程
     */
    public boolean deleteDownload(String id) {

        return OfflineDownloadCenter.getInstance().deleteCourse(id);
    }

    public void release() {
        // This calls the center's cancelAll, not its release; removeAllObserver is the method that
        // reaches the center's release.
        OfflineDownloadCenter.getInstance().cancelAll();
    }

    public void removeAllObserver() {
        OfflineDownloadCenter.getInstance().release();

    }

    /**
     * 获取音频离线包信息
     */
    public void getAudioInfo(PlatformInitParam initParam, AudioCallback audioCallback) {
        OfflineDownloadCenter.getInstance().fetchPlatformAudio(initParam, audioCallback);
    }

    /**
     * 开始一次平台方进行的离线下载
     */
    public void startDownload(PlatformInitParam initParam, OfflineListener offlineListener) {
        OfflineDownloadCenter.getInstance().fetchPlatformCourseData(initParam, offlineListener);
    }

}
