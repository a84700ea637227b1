/*
 * Loads courseware page images in two ways. Online pages go through Glide: cachePageImages warms
 * its cache, and loadImage reports ready or failed through ImageLoadCallback. Offline pages are
 * first saved by downloadImages on a single background thread into a directory, named by
 * CommonUtils2.fileNameFromUrl. loadOfflineImage later decodes them from OfflineDownloadCenter's
 * ppt directory using the same naming, so downloads must target that directory. Download results
 * come back on the main thread through DownloadListener.
 */
package com.melsanor.melsanor_live_sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melsanor.melsanor_live_sdk.courseware.ui.ImageLoadedView;
import com.melsanor.melsanor_live_sdk.offline.OfflineDownloadCenter;
import com.melsanor.melsanor_live_sdk.utils.blankjUtils.FileUtils;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Page;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 课件图片：在线页用 Glide 加载与预缓存；离线课件先下载到本地目录，播放时从本地读取。
 */
public class SimpleImageLoader {
    private static final SimpleImageLoader instance = new SimpleImageLoader();
    /**
     * Used to post download results back to the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread, so download batches run one at a time in the order they were
     * submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface ImageLoadCallback {
        void onPageReady(Page page);

        void onImageLoadFailed(Page page);
    }

    public interface DownloadListener {
        void onDownloadSuccess(long roomId, int size);

        void onDownloadFailed(long roomId, Exception e);
    }

    public static SimpleImageLoader getInstance() {
        return instance;
    }

    /** 预先缓存课件页图片 */
    public void cachePageImages(Page page, Context context, boolean live) {
        // Uses the application context so the preload is not tied to an Activity's lifecycle; page
        // must be non-null.
        if (context == null || TextUtils.isEmpty(page.getsUrl())) return;
        Glide.with(context.getApplicationContext()).load(page.getsUrl()).preload();
    }

    public void loadImage(final Page page, ImageLoadedView view, Context context, final ImageLoadCallback callback, boolean force) {
        if (TextUtils.isEmpty(page.getsUrl())) return;
        // skipMemoryCache(force) makes a forced load bypass Glide's memory cache, while the disk
        // cache still applies.
        Glide.with(context.getApplicationContext()).load(page.getsUrl())
                .skipMemoryCache(force)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        callback.onImageLoadFailed(page);
                        // Returning false lets Glide carry on with its default handling, so the
                        // view still shows the error state or the image.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        callback.onPageReady(page);
                        return false;
                    }
                })
                .into(view);
    }

    /** 从离线课件目录读取图片 */
    public void loadOfflineImage(String url, ImageLoadedView view, String liveId) {
        if (TextUtils.isEmpty(url)) return;
        // Decodes the whole file on the caller's thread; a missing or undecodable file leaves the
        // view as it was.
        File file = new File(OfflineDownloadCenter.getInstance().getPptDir(liveId), CommonUtils2.fileNameFromUrl(url));
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap != null) view.setImageBitmap(bitmap);
    }

    /** 下载离线课件图片到 dir，完成后在主线程回调 */
    public void downloadImages(final long roomId, final Set<String> urls, final String dir, final DownloadListener listener) {
        // Saves addresses in iteration order; the first IOException ends the batch and reports
        // failure, and files finished before it stay on disk.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Counts every address processed, including those save skipped because the
                    // file already existed.
                    int count = 0;
                    if (urls != null) {
                        for (String url : urls) {
                            save(url, new File(dir, CommonUtils2.fileNameFromUrl(url)));
                            count++;
                        }
                    }
                    // Copied into a final local so the posted Runnable can read it.
                    final int size = count;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadSuccess(roomId, size);
                        }
                    });
                } catch (final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadFailed(roomId, e);
                        }
                    });
                }
            }
        });
    }

    public boolean deleteImages(long roomId, String dir) {
        // True when the directory is absent or its deletion succeeded.
        return !FileUtils.isFileExists(dir) || FileUtils.deleteDir(dir);
    }

    private void save(String url, File file) throws IOException {
        // An existing file counts as already done, so a rerun skips images that finished earlier.
        if (file.exists()) return;
        try (Response response = CommonUtils2.getHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " " + url);
            // Creates the target directory if needed before anything is written.
            file.getParentFile().mkdirs();
            // Writes into a ".part" sibling and renames it only at the end, so a file under the
            // final name is always complete and the exists check above never accepts a
            // half-written image.
            File part = new File(file.getPath() + ".part");
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            }
            // A failed rename is raised as an IOException, which fails the whole batch.
            if (!part.renameTo(file)) throw new IOException("rename " + file);
        }
    }
}
