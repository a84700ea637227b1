/*
 * Runs one download job per roomId on a fixed thread pool. startDownload records the video list
 * and calls enqueue; a pool thread then runs download, which calls fetch for each file in turn.
 * Every map and every state change is guarded by this object's monitor. A job checks that it is
 * still current by comparing running.get(roomId) with its own Future in currentTask, so a job
 * replaced by stop, delete or a new enqueue returns at its next check instead of setting a final
 * state. update sets the state, writes some states to disk and posts a snapshot to the room's
 * observer.
 */
package com.melsanor.melsanor_live_sdk.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melsanor.melsanor_live_sdk.offline.entity.OfflineVideo;
import com.melsanor.melsanor_live_sdk.offline.listener.DownLoadObserver;
import com.melsanor.melsanor_live_sdk.utils.CommonUtils2;
import com.melsanor.melsanor_live_sdk.utils.JsonUtils;
import com.melsanor.melsanor_live_sdk.utils.Logger2;
import com.melsanor.melsanor_live_sdk.utils.blankjUtils.FileIOUtils;
import com.melsanor.melsanor_live_sdk.utils.blankjUtils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 离线视频下载器：每节课（roomId）一个任务，视频存到 storageRoot/roomId/video，断点续传（Range）。
 * 同时下载的任务数为 maxTasks；任务信息存为 video/info.json，重启后仍可查询。
 */
public class DownloadManager2 {
    private static final int BUFFER = 16 * 1024;
    /**
     * Minimum gap between progress updates during a transfer: at most about two per second for
     * each file.
     */
    private static final long NOTIFY_INTERVAL_MS = 500;
    private static volatile DownloadManager2 instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient httpClient = CommonUtils2.getHttpClient();
    private final ExecutorService executor;
    /**
     * Task record for each room, cached from info.json or created by startDownload.
     */
    private final Map<String, DownloadInfoMode> infos = new HashMap<>();
    /**
     * Video list for each room, held only in memory; a record loaded from disk has none until
     * startDownload runs again, and canRestart and restart depend on it.
     */
    private final Map<String, List<OfflineVideo>> videos = new HashMap<>();
    /**
     * Future of the job that owns each room; removing an entry is how other methods take ownership
     * away from a job.
     */
    private final Map<String, Future<?>> running = new HashMap<>();
    /**
     * HTTP call in progress for each room, kept so cancelTask can abort a blocking read.
     */
    private final Map<String, Call> calls = new HashMap<>();
    private final Map<String, DownLoadObserver> observers = new HashMap<>();
    /**
     * Each pool thread sets this to its own Future at the start of a job, because threads are
     * reused across jobs.
     */
    private final ThreadLocal<Future<?>> currentTask = new ThreadLocal<>();
    private String storageRoot;

    private DownloadManager2(int maxTasks) {
        // A maxTasks below 1 still gives one thread.
        executor = Executors.newFixedThreadPool(Math.max(1, maxTasks));
    }

    /**
     * maxTasks matters only on the first call; later calls return the existing instance, whatever
     * they pass.
     */
    public static DownloadManager2 getInstance(Context context, int maxTasks) {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2(maxTasks);
                }
            }
        }
        return instance;
    }

    public void setStorageRoot(String storageRoot) {
        this.storageRoot = storageRoot;
    }

    /**
     * Every path, info.json included, is built from storageRoot, so setStorageRoot must be called
     * first; root /data and room 7 give /data/7/video.
     */
    public String getDownloadDir(String roomId) {
        return storageRoot + File.separator + roomId + File.separator + "video";
    }

    public synchronized DownloadInfoMode getDownloadInfo(String roomId) {
        DownloadInfoMode info = infos.get(roomId);
        if (info == null) {
            // When nothing is cached, reads info.json in the room's directory; returns null when
            // parsing yields no record.
            info = JsonUtils.fromJson(FileIOUtils.readFile2String(infoPath(roomId)), DownloadInfoMode.class);
            if (info != null) {
                // A task that was running when the process ended is resumed as paused.
                if (info.state != 32) info.state = 8;
                infos.put(roomId, info);
            }
        }
        return info;
    }

    /** 无下载记录时为 -1 */
    public int getDownloadState(String roomId) {
        DownloadInfoMode info = getDownloadInfo(roomId);
        return info == null ? -1 : info.state;
    }

    public synchronized void setDownloadObserver(String roomId, DownLoadObserver observer) {
        observers.put(roomId, observer);
    }

    /**
     * Rebuilds urls and totalSize from the list on each call by summing the declared sizes; sizes
     * 100 and 0 give 100, and fetch raises the total once content lengths arrive.
     */
    public synchronized void startDownload(String roomId, List<OfflineVideo> videoList) {
        DownloadInfoMode info = getDownloadInfo(roomId);
        if (info == null) {
            info = new DownloadInfoMode();
            info.liveId = roomId;
            infos.put(roomId, info);
        }
        info.urls = new ArrayList<>();
        info.totalSize = 0;
        for (OfflineVideo video : videoList) {
            info.urls.add(video.getUrl());
            info.totalSize += video.getSize();
        }
        videos.put(roomId, videoList);
        // enqueue cancels any job already running for this room before it queues the new one.
        enqueue(roomId, info);
    }

    /** 暂停的任务且仍记得下载地址时可续传 */
    public synchronized boolean canRestart(String roomId) {
        DownloadInfoMode info = getDownloadInfo(roomId);
        return info != null && info.state == 8 && videos.containsKey(roomId);
    }

    public synchronized void restart(String roomId) {
        DownloadInfoMode info = getDownloadInfo(roomId);
        if (info != null && videos.containsKey(roomId)) enqueue(roomId, info);
    }

    public void resume(String roomId) {
        restart(roomId);
    }

    public synchronized void stop(String roomId) {
        DownloadInfoMode info = infos.get(roomId);
        // Only a room with a running job is stopped; update then writes state 8 to info.json.
        if (info == null || !running.containsKey(roomId)) return;
        cancelTask(roomId);
        update(roomId, info, 8);
    }

    public synchronized void cancelAll() {
        // Iterates over a copy because stop removes entries from running.
        for (String roomId : new ArrayList<>(running.keySet())) {
            stop(roomId);
        }
    }

    public synchronized void release() {
        // Only the observers are dropped; downloads keep running and their updates are no longer
        // posted.
        observers.clear();
    }

    public synchronized boolean delete(String roomId) {
        // Sends no state update; it removes the observer and deletes the whole video directory,
        // info.json included. Returns true when the directory is gone or never existed.
        cancelTask(roomId);
        infos.remove(roomId);
        videos.remove(roomId);
        observers.remove(roomId);
        String dir = getDownloadDir(roomId);
        return !FileUtils.isFileExists(dir) || FileUtils.deleteDir(dir);
    }

    private void cancelTask(String roomId) {
        // Removing the Future first makes the job fail its ownership checks; cancel(true)
        // interrupts the thread, and cancelling the Call makes a blocked execute or read throw
        // IOException.
        Future<?> future = running.remove(roomId);
        if (future != null) future.cancel(true);
        Call call = calls.remove(roomId);
        if (call != null) call.cancel();
    }

    private void enqueue(final String roomId, final DownloadInfoMode info) {
        cancelTask(roomId);
        // State 0 is written to disk and reported before the job is queued.
        update(roomId, info, 0);
        // A one-element array lets the Runnable reach its own Future, which exists only after
        // submit returns.
        final Future<?>[] self = new Future<?>[1];
        self[0] = executor.submit(new Runnable() {
            @Override
            public void run() {
                // enqueue runs under this monitor because its callers are synchronized, so this
                // block waits until self[0] is assigned and stored in running.
                synchronized (DownloadManager2.this) {
                    currentTask.set(self[0]);
                }
                download(roomId, info);
            }
        });
        running.put(roomId, self[0]);
    }

    private void download(String roomId, DownloadInfoMode info) {
        List<OfflineVideo> list;
        synchronized (this) {
            list = videos.get(roomId);
        }
        // State 1 lasts until the first response arrives, which lets the catch block tell a
        // connection failure from a later one.
        update(roomId, info, 1);
        try {
            long done = 0;
            long total = 0;
            for (OfflineVideo video : list) {
                File file = new File(getDownloadDir(roomId), CommonUtils2.fileNameFromUrl(video.getUrl()));
                // done holds the bytes of earlier files, so fetch can report progress across the
                // whole list.
                long size = fetch(roomId, info, video.getUrl(), file, done);
                done += size;
                // Adds the larger of the real and declared sizes; a declared 0 with 500 bytes
                // fetched adds 500.
                total += Math.max(size, video.getSize());
            }
            synchronized (this) {
                // A job replaced during the transfer returns here and leaves the state that its
                // replacement set.
                if (running.get(roomId) != currentTask.get()) return;
                running.remove(roomId);
                calls.remove(roomId);
                info.finish = done;
                info.totalSize = total;
            }
            update(roomId, info, 32);
        } catch (IOException e) {
            synchronized (this) {
                // A stop or delete cancelled the call; its state is already set.
                if (running.get(roomId) != currentTask.get()) return;
                running.remove(roomId);
                calls.remove(roomId);
            }
            Logger2.error("DownloadManager2", roomId + " 下载失败: " + e.getMessage());
            // If the state is still 1, no response arrived and the result is 2; once any file has
            // reached state 4, a failure gives 16.
            update(roomId, info, info.state == 1 ? 2 : 16);
        }
    }

    /**
     * 下载一个文件（已有部分则续传），返回文件大小。
     */
    private long fetch(String roomId, DownloadInfoMode info, String url, File file, long before) throws IOException {
        // Bytes already on disk set the start of the Range; 300 bytes on disk request bytes=300-.
        long have = file.exists() ? file.length() : 0;
        Request.Builder builder = new Request.Builder().url(url);
        if (have > 0) builder.header("Range", "bytes=" + have + "-");
        Call call = httpClient.newCall(builder.build());
        // The ownership check and the call registration happen together under the monitor, so a
        // stop either comes first and aborts the job, or finds the call and cancels it.
        synchronized (this) {
            if (running.get(roomId) != currentTask.get()) throw new IOException("Canceled");
            calls.put(roomId, call);
        }
        try (Response response = call.execute()) {
            // 416 means the range starts at or past the end, so the file on disk is taken as
            // complete.
            if (response.code() == 416) return have;
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            // Only a 206 continues the partial file; a 200 returns the whole body, so the file is
            // rewritten from its start.
            boolean append = have > 0 && response.code() == 206;
            if (!append) have = 0;
            long length = response.body().contentLength();
            // For a 206 the length covers only the rest. With 1000 bytes in earlier files, 300 on
            // disk and 700 remaining, totalSize is raised to at least 2000; it is never lowered.
            if (length >= 0 && info.totalSize < before + have + length) info.totalSize = before + have + length;
            update(roomId, info, 4);
            file.getParentFile().mkdirs();
            long lastNotify = System.currentTimeMillis();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[BUFFER];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    have += n;
                    // finish counts the bytes of all files of the room, not only this one.
                    info.finish = before + have;
                    if (System.currentTimeMillis() - lastNotify >= NOTIFY_INTERVAL_MS) {
                        lastNotify = System.currentTimeMillis();
                        update(roomId, info, 4);
                    }
                }
            }
            // have is now the full file size, including the bytes that were already on disk.
            return have;
        }
    }

    private void update(String roomId, DownloadInfoMode info, int state) {
        final DownLoadObserver observer;
        synchronized (this) {
            info.state = state;
            String json = JsonUtils.toJson(info);
            // Only the waiting, paused, error and complete states are written to info.json; the
            // connecting, connection-failed and progress states stay in memory.
            if (state == 0 || state == 8 || state == 16 || state == 32) {
                FileIOUtils.writeFileFromBytesByStream(infoPath(roomId), json.getBytes());
            }
            observer = observers.get(roomId);
            // Without an observer the state is still set and, for the states listed above, still
            // written.
            if (observer == null) return;
            // Each observer call gets the state of this moment, not the live object.
            final DownloadInfoMode copy = JsonUtils.fromJson(json, DownloadInfoMode.class);
            // Observers are called on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    observer.onDownLoadInfoChange(copy);
                }
            });
        }
    }

    private String infoPath(String roomId) {
        return getDownloadDir(roomId) + File.separator + "info.json";
    }
}
