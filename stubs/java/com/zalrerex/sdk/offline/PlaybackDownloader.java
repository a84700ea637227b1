package com.zalrerex.sdk.offline;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrerex.sdk.http.HttpApi;
import com.zalrerex.sdk.offline.http.PreDownLoad;
import com.zalrerex.sdk.offline.mode.DownloadInfoMode;
import com.zalrerex.utils.HandlerUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the vendor live SDK's replay downloader (not served here): downloads a task's media
 * into app storage over HTTP, one task at a time, resuming with Range, and moves it through its
 * states (3 waiting, 1 running, 2 paused, 4 error, 5 done), telling the task's observer of every
 * change on the main thread. Tasks are kept in an index file across runs.
 */
public class PlaybackDownloader {

    public interface DownloadObserver {
        void onChange(DownloadInfoMode mode);
    }

    private static final PlaybackDownloader INSTANCE = new PlaybackDownloader();
    private final Map<String, DownloadInfoMode> tasks = new LinkedHashMap<>();
    private final Map<String, DownloadObserver> observers = new HashMap<>();
    private final Set<String> queued = new HashSet<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private File dir;

    public static PlaybackDownloader getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        File files = new File(context.getFilesDir(), "zalrerex");
        if (files.equals(dir)) return;
        dir = files;
        dir.mkdirs();
        tasks.clear();
        try (Reader in = new java.io.FileReader(new File(dir, "index.json"))) {
            List<DownloadInfoMode> saved = new Gson().fromJson(in, new TypeToken<List<DownloadInfoMode>>() {}.getType());
            for (DownloadInfoMode mode : saved) {
                if (mode.state != 5) {
                    mode.state = 2;
                    mode.finishSize = part(mode.id).length();
                }
                tasks.put(mode.id, mode);
            }
        } catch (Exception ignored) {
            // no index yet
        }
    }

    public File getFile(String id) {
        return new File(dir, id);
    }

    private File part(String id) {
        return new File(dir, id + ".part");
    }

    public void appendDownloadTask(String token, String id, String title, String cover, PreDownLoad.OnappendDownloadListener listener) {
        PreDownLoad.resolve(token, id, new PreDownLoad.Resolved() {
            @Override
            public void ready(DownloadInfoMode mode) {
                synchronized (PlaybackDownloader.this) {
                    DownloadInfoMode old = tasks.get(id);
                    if (title != null) mode.title = title;
                    mode.state = old != null ? old.state : 2;
                    mode.finishSize = old != null ? old.finishSize : part(id).length();
                    tasks.put(id, mode);
                    save();
                }
                listener.success();
            }

            @Override
            public void fail(int code, String msg) {
                listener.fail(code, msg);
            }
        });
    }

    public synchronized void startDownload(String id) {
        DownloadInfoMode mode = tasks.get(id);
        if (mode == null || mode.state == 5 || !queued.add(id)) return;
        change(mode, 3);
        worker.execute(() -> download(mode));
    }

    public synchronized void pauseDownload(String id) {
        DownloadInfoMode mode = tasks.get(id);
        if (mode != null && (mode.state == 1 || mode.state == 3)) change(mode, 2);
    }

    public synchronized void pauseAllDownload() {
        for (String id : tasks.keySet()) pauseDownload(id);
    }

    public synchronized void startAllDownLoad() {
        for (DownloadInfoMode mode : tasks.values()) {
            if (mode.state == 2 || mode.state == 4) startDownload(mode.id);
        }
    }

    public synchronized void deleteDownload(String id) {
        tasks.remove(id);
        observers.remove(id);
        getFile(id).delete();
        part(id).delete();
        save();
    }

    public synchronized void addDownLoadObserver(String id, DownloadObserver observer) {
        observers.put(id, observer);
    }

    public synchronized void removeObserver(String id) {
        observers.remove(id);
    }

    public synchronized List<DownloadInfoMode> getDownloadList() {
        return new ArrayList<>(tasks.values());
    }

    public synchronized boolean containsID(String id) {
        return tasks.containsKey(id);
    }

    public synchronized DownloadInfoMode getDownLoadInfo(String id) {
        return tasks.get(id);
    }

    private synchronized boolean running(DownloadInfoMode mode) {
        return tasks.get(mode.id) == mode && mode.state == 1;
    }

    private void download(DownloadInfoMode mode) {
        synchronized (this) {
            queued.remove(mode.id);
            if (tasks.get(mode.id) != mode || mode.state != 3) return;
            change(mode, 1);
        }
        File part = part(mode.id);
        Request request = new Request.Builder().url(mode.url).header("Range", "bytes=" + part.length() + "-").build();
        try (Response response = HttpApi.CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) throw new java.io.IOException("HTTP " + response.code());
            boolean append = response.code() == 206;
            mode.finishSize = append ? part.length() : 0;
            long reported = mode.finishSize;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part, append)) {
                byte[] buffer = new byte[16384];
                for (int n; running(mode) && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    mode.finishSize += n;
                    if (mode.finishSize - reported >= mode.totalSize / 100) {
                        reported = mode.finishSize;
                        notifyObserver(mode);
                    }
                }
            }
            synchronized (this) {
                if (!running(mode)) return;
                mode.totalSize = mode.finishSize;
                part.renameTo(getFile(mode.id));
                change(mode, 5);
            }
        } catch (Exception e) {
            synchronized (this) {
                if (running(mode)) change(mode, 4);
            }
        }
    }

    private synchronized void change(DownloadInfoMode mode, int state) {
        mode.state = state;
        save();
        notifyObserver(mode);
    }

    private void notifyObserver(DownloadInfoMode mode) {
        HandlerUtil.runOnUiThread(() -> {
            DownloadObserver observer;
            synchronized (this) {
                observer = observers.get(mode.id);
            }
            if (observer != null) observer.onChange(mode);
        });
    }

    private synchronized void save() {
        if (dir == null) return;
        try (Writer out = new java.io.FileWriter(new File(dir, "index.json"))) {
            new Gson().toJson(new ArrayList<>(tasks.values()), out);
        } catch (Exception ignored) {
            // the index is rewritten on the next change
        }
    }
}
