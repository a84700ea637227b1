/*
 * Fetches course data for offline playback from a video HTTP service, stores the course info JSON,
 * slide images and chat records under a per-room directory, and hands video lists to
 * DownloadManager2 for file download. fetchCourseData first authenticates a token through
 * AuthClient, while fetchPlatformCourseData uses a PlatformInitParam without that step. Both then
 * use checkDownloadState to request either the full course message or only the media URLs. OkHttp
 * delivers responses on its own threads, and listener callbacks are re-posted to the main looper.
 * A per-room string flag in CacheUtils records whether slide images finished, and
 * isFullyDownloaded and isDownloaded read these files and flags back. Most methods use
 * collaborators created in init without null checks, so init or initDefault has to run first.
 */
package com.melsanor.melsanor_live_sdk.offline;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.melsanor.melsanor_live_sdk.AuthClient;
import com.melsanor.melsanor_live_sdk.ChatRecordFetcher;
import com.melsanor.melsanor_live_sdk.offline.entity.AudioInfo;
import com.melsanor.melsanor_live_sdk.offline.entity.MediaOfflineEntity;
import com.melsanor.melsanor_live_sdk.offline.entity.OfflineFullMessageReq;
import com.melsanor.melsanor_live_sdk.offline.entity.OfflineFullMsgPlatformReq;
import com.melsanor.melsanor_live_sdk.offline.entity.OfflineGetMediaPlatformReq;
import com.melsanor.melsanor_live_sdk.offline.entity.OfflineVideo;
import com.melsanor.melsanor_live_sdk.offline.entity.VideoFullMessageEntity;
import com.melsanor.melsanor_live_sdk.offline.listener.AudioCallback;
import com.melsanor.melsanor_live_sdk.offline.listener.DownLoadObserver;
import com.melsanor.melsanor_live_sdk.offline.listener.OfflineListener;
import com.melsanor.melsanor_live_sdk.utils.CommonUtils2;
import com.melsanor.melsanor_live_sdk.utils.JsonUtils;
import com.melsanor.melsanor_live_sdk.utils.LiveNetEnv;
import com.melsanor.melsanor_live_sdk.utils.Logger2;
import com.melsanor.melsanor_live_sdk.utils.SimpleImageLoader;
import com.melsanor.melsanor_live_sdk.utils.blankjUtils.CacheUtils;
import com.melsanor.melsanor_live_sdk.utils.blankjUtils.FileIOUtils;
import com.melsanor.melsanor_live_sdk.utils.blankjUtils.FileUtils;
import com.melsanor.melsanor_live_sdk.websocket.packet.im.PullVideoMsgRecord;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.ClientMsgBody;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlatformInitParam;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlaybackUrlInfo;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.SharedPlaybackUrlInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 离线下载中心：拉取课程数据，保存到本地并管理下载任务
 */
public class OfflineDownloadCenter implements ChatRecordFetcher.RecordListener {

    public static final String TAG = "b";

    /**
     * Volatile so that double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile OfflineDownloadCenter instance = null;
    //存储根目录
    private String storageRoot;

    /**
     * Bound to the main looper, so every listener and AudioCallback notification posted through it
     * runs on the UI thread rather than on an OkHttp worker thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    //  下载管理
    private DownloadManager2 downloadManager;
    //  聊天记录下载
    private ChatRecordFetcher chatManager;

    private OkHttpClient httpClient;
    private AuthClient authManager;

    /**
     * Begins with a slash, so plain concatenation with a directory path yields a child directory.
     */
    private static final String ROOT_DIR_NAME = "/melsanor_live";
    /**
     * Values stored in the one-element array returned by checkDownloadState: STATE_IDLE leads to a
     * full course message request, STATE_ACTIVE to a media-only request.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_ACTIVE = 1;

    private static MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Target type for parsing the stored course info straight from a JsonReader in getCourseInfo.
     */
    private static final Type VIDEO_ENTITY_TYPE = new TypeToken<VideoFullMessageEntity>() {}.getType();

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two racing threads from both constructing one.
     */
    public static OfflineDownloadCenter getInstance() {
        if (instance == null) {
            synchronized (OfflineDownloadCenter.class) {
                if (instance == null) {
                    instance = new OfflineDownloadCenter();
                }
            }
        }
        return instance;
    }

    /**
     * Delegates to the download manager, so it needs init to have created it.
     */
    void release() {
        downloadManager.release();
    }


    /**
     * Prefers the app-specific external files directory and uses the public external storage root
     * only when getExternalFilesDir returns null. Either way the result is that directory plus
     * ROOT_DIR_NAME.
     */
    private void initStorageDir(Context context) {
        // 优先获取私有目录
        File privateDir = context.getExternalFilesDir(null);
        File sdcardDir = Environment.getExternalStorageDirectory();
        if (privateDir != null) {
            storageRoot = privateDir.getPath() + ROOT_DIR_NAME;
            return;
        }
        storageRoot = sdcardDir.getPath() + ROOT_DIR_NAME;
    }

    public void initDefault(Context context) {
        // Uses an audio profile of 3, which is passed through to DownloadManager2.getInstance.
        init(context, 3);
    }

    /**
     * storageRoot is recomputed on every call, but each collaborator is built only once. The
     * download manager gets the root only when it is first created, and afterwards only
     * setStorageRoot passes a new root to it.
     */
    public void init(Context context, int audioPorfile) {
        initStorageDir(context);
        if (httpClient == null) {
            httpClient =
                    new OkHttpClient.Builder()
                            .readTimeout(30000, TimeUnit.MILLISECONDS)
                            .writeTimeout(20000, TimeUnit.MILLISECONDS)
                            .connectTimeout(20_000, TimeUnit.MILLISECONDS)
                            .build();       // 设置连接超时时间

        }
        if (downloadManager == null) {
            downloadManager = DownloadManager2.getInstance(context, audioPorfile);
            downloadManager.setStorageRoot(storageRoot);
        }

        if (authManager == null) {
            authManager = new AuthClient();
        }

        if (chatManager == null) {
            chatManager = new ChatRecordFetcher(this);
        }
    }

    /**
     * 课件保存路径
     *
     * @return 课件路径
     */
    public String getPptDir(String roomId) {
        // Layout is storageRoot/roomId/ppt, so room 1001 stores slides in root/1001/ppt. The
        // sibling course_info and chat files live in the same room directory, which deleteCourse
        // removes as a whole.
        return storageRoot + File.separator + roomId + File.separator + "ppt";
    }

    //课程信息保存路径
    private String getCourseInfoPath(String roomId) {
        return storageRoot + File.separator + roomId + File.separator + "course_info";
    }

    //聊天记录保存路径
    private String getChatPath(String roomId) {
        return storageRoot + File.separator + roomId + File.separator + "chat";
    }


    /**
     * Returns false before init. Otherwise it is true only when every URL in the download info
     * resolves to an existing local file, the download state equals 32, and the course info file
     * exists. With null or empty download info the video check passes trivially, so the result
     * then rests on state and course info alone.
     */
    public boolean isDownloaded(String roomId) {
        if (downloadManager == null) {
            return false;
        }
        boolean isVideoDownloaded = true;
        DownloadInfoMode downloadInfo = getDownloadInfo(roomId);
        if (downloadInfo != null && downloadInfo.urls != null && downloadInfo.urls.size() > 0) {
            for (String url : downloadInfo.urls) {
                File file = resolveLocalFile(roomId, url);
                if (!FileUtils.isFileExists(file)) {
                    isVideoDownloaded = false;
                }
            }
        }
        return isVideoDownloaded && (getDownloadState(roomId) == 32) && hasCourseInfo(roomId);
    }

    /**
     * 获取下载信息
     *
     * @param roomId roomid
     * @return dowload info
     */
    DownloadInfoMode getDownloadInfo(String roomId) {
        return downloadManager.getDownloadInfo(roomId);
    }

    int getDownloadState(String roomId) {
        return downloadManager.getDownloadState(roomId);
    }

    /**
     * 停止某一节课的下载
     */
    void stopDownload(String roomId) {
        downloadManager.stop(roomId);
    }

    void resumeDownload(String roomId) {
        downloadManager.resume(roomId);
    }

    /**
     * 取消全部下载任务
     */
    void cancelAll() {
        downloadManager.cancelAll();
    }

    void setDownloadObserver(String roomId, DownLoadObserver observer) {
        downloadManager.setDownloadObserver(roomId, observer);
    }

    /**
     * checkDownloadState runs before authentication. A null result ends the call silently, without
     * any listener callback. The array is captured by the auth listener, and the course_id
     * obtained by authenticating is what the follow-up request sends.
     */
    void fetchCourseData(String token, String schedule_id, String roomid, OfflineListener listener) {
        int[] allowEntry = checkDownloadState(roomid, getDownloadInfo(roomid));

        if (allowEntry == null) {
            return;
        }

        authManager.authenticate(false, true, token, schedule_id, roomid, new AuthClient.AuthListener() {
            @Override
            public void onAuthSuccess(String msg, String course_id) {
                if (allowEntry[0] == STATE_IDLE) {
                    fetchFullMsg(roomid, course_id, listener);
                } else {
                    fetchMedia(roomid, course_id, listener);
                }
            }

            @Override
            public void onAuthFailed(String msg, Exception exception, int code) {
                notifyFailure(msg, exception, listener);
            }
        });
    }


    /**
     * Keys all local state by the live id as a string and, unlike fetchCourseData, makes no
     * authentication call. The request bodies are built from the parameter object itself.
     */
    void fetchPlatformCourseData(PlatformInitParam param, final OfflineListener listener) {
        int[] allowEntry = checkDownloadState("" + param.getLiveId(), getDownloadInfo("" + param.getLiveId()));
        if (allowEntry == null) {
            return;
        }
        if (allowEntry[0] == STATE_IDLE) {
            fetchPlatformFullMsg(param, listener);
        } else {
            fetchPlatformMedia(param, listener);
        }
    }

    private void fetchPlatformMedia(PlatformInitParam param, final OfflineListener listener) {
        final String roomid = "" + param.getLiveId();
        // The request is tagged with the room id string, which is what deleteCourse passes to
        // cancelCallsByTag.
        Request request = new Request.Builder()
                .url(LiveNetEnv.getVideoHttpUrl() + "/video/thirdGetMedia")
                .tag(roomid)
                .post(RequestBody.create(JSON_TYPE, JsonUtils.toJson(new OfflineGetMediaPlatformReq(param))))
                .build();
        httpClient.newCall(request).enqueue(mediaCallback(roomid, listener));
    }

    /**
     * 获取媒体资源
     */
    private void fetchMedia(String roomId, String courseId, final OfflineListener listener) {

        // Asks only for media URLs. mediaCallback then starts video downloads without rewriting
        // the stored course info, slides or chat.
        Request request = new Request.Builder()
                .url(LiveNetEnv.getVideoHttpUrl() + "/video/getmedia")
                .tag(roomId)
                .post(RequestBody.create(JSON_TYPE, JsonUtils.toJson(new OfflineFullMessageReq(courseId))))
                .build();

        httpClient.newCall(request).enqueue(mediaCallback(roomId, listener));
    }

    /**
     * 获取全部课程信息，包含聊天记录  第三方
     */
    private void fetchPlatformFullMsg(PlatformInitParam param, final OfflineListener listener) {
        // Tagged with the live id value as returned by getLiveId. Its response goes through
        // courseCallback, which saves everything and then starts video downloads.
        Request request = new Request.Builder()
                .url(LiveNetEnv.getVideoHttpUrl() + "/video/thirdGetFullMsg")
                .tag(param.getLiveId())
                .post(RequestBody.create(JSON_TYPE,
                        JsonUtils.toJson(new OfflineFullMsgPlatformReq(param))))
                .build();

        httpClient.newCall(request).enqueue(courseCallback(listener));
    }

    /**
     * 获取全部课程信息，包含聊天记录
     */
    private void fetchFullMsg(String roomId, String course_id, final OfflineListener listener) {
        // Same endpoint flow as the platform variant but keyed by the authenticated course id; the
        // response saves course info, slides and chat, then starts videos.
        Request request = new Request.Builder()
                .url(LiveNetEnv.getVideoHttpUrl() + "/video/getfullmsg")
                .tag(roomId)
                .post(RequestBody.create(JSON_TYPE, JsonUtils.toJson(new OfflineFullMessageReq(course_id))))
                .build();

        httpClient.newCall(request).enqueue(courseCallback(listener));
    }

    private boolean hasCourseInfo(String roomId) {
        String path = getCourseInfoPath(roomId);
        return FileUtils.isFileExists(path);
    }

    /**
     * Reads the file written by onRecordsFetchSuccess and returns its message list. It returns
     * null when the text does not parse into a record.
     */
    public List<PullVideoMsgRecord.MessageRecord> getChatMessages(String roomId) {
        PullVideoMsgRecord messageRecord = JsonUtils.fromJson(FileIOUtils.readFile2String(getChatPath(roomId)), PullVideoMsgRecord.class);
        return messageRecord != null ? messageRecord.getMessage_list() : null;
    }

    /**
     * 读取本地课程信息，并把已下载视频的地址换成本地路径；本地没有课程信息时返回 null
     *
     * @param roomId roomId
     * @return course info
     */
    public VideoFullMessageEntity getCourseInfo(String roomId) {
        // Existence is checked before opening. If the file vanishes in between, the
        // FileNotFoundException is logged and null returned.
        String path = getCourseInfoPath(roomId);
        if (!FileUtils.isFileExists(path)) {
            return null;
        }
        JsonReader jsonReader = null;
        try {
            jsonReader = new JsonReader(new FileReader(path));
        } catch (FileNotFoundException e) {
            Logger2.errorUntagged("OfflineDownloadCenter: " + e.getMessage());
        }
        if (jsonReader == null) {
            return null;
        }
        // 解析ppt, 视频路径
        Gson gson = new Gson();
        VideoFullMessageEntity fullMessageEntity;
        try {
            fullMessageEntity = gson.fromJson(jsonReader, VIDEO_ENTITY_TYPE);
        } finally {
            try {
                jsonReader.close();
            } catch (IOException ignored) {
            }
        }
        if (fullMessageEntity == null) {
            return null;
        }
        //修改主副流路径
        for (PlaybackUrlInfo playbackUrlInfo : fullMessageEntity.getVideoPlayUrls()) {
            File file = resolveLocalFile(roomId, playbackUrlInfo.getPlayUrl());
            if (FileUtils.isFileExists(file)) {
                playbackUrlInfo.setPlayUrl(file.getAbsolutePath());
            }
            SharedPlaybackUrlInfo[] sharedPlaybackUrlInfos = playbackUrlInfo.getSharedPlaybackUrlInfos();
            if (sharedPlaybackUrlInfos != null && sharedPlaybackUrlInfos.length != 0) {
                for (SharedPlaybackUrlInfo sharedPlaybackUrlInfo : sharedPlaybackUrlInfos) {
                    File file2 = resolveLocalFile(roomId, sharedPlaybackUrlInfo.getPlayUrl());
                    if (FileUtils.isFileExists(file2)) {
                        sharedPlaybackUrlInfo.setPlayUrl(file2.getAbsolutePath());
                    }
                }
            }
        }

        return fullMessageEntity;
    }

    /**
     * 检查下载状态
     *
     * @param roomid 直播间id
     * @return int[] {allowEntry}，为 null 时不再继续请求
     */
    private int[] checkDownloadState(String roomid, DownloadInfoMode download) {
        int[] allowEntry = {STATE_IDLE,};
        if (download == null || !isFullyDownloaded(roomid)) {
            allowEntry[0] = STATE_IDLE;
            return allowEntry;
        }
        int state = download.getState();
        if (state == 4 || state == 1) {
            return null;
        }
        if (state == 8) {
            if (downloadManager.canRestart(roomid)) {
                downloadManager.restart(roomid);
                return null;
            }
        }
        allowEntry[0] = STATE_ACTIVE;
        return allowEntry;
    }

    /**
     * 判定是否已下载完毕
     */
    private boolean isFullyDownloaded(String roomId) {
        // Boolean.valueOf yields true only for the text true, ignoring case, so a missing flag or
        // one stored as false counts as not downloaded.
        boolean hasChatRecord = FileUtils.isFileExists(getChatPath(roomId));
        Boolean hasPpt = Boolean.valueOf(CacheUtils.getInstance().getString(roomId));
        return hasCourseInfo(roomId) && hasChatRecord && hasPpt;
    }

    /**
     * Only changes where later paths point and syncs the download manager. Nothing already stored
     * under the old root is moved.
     */
    void setStorageRoot(String absolutePath) {
        storageRoot = absolutePath;
        downloadManager.setStorageRoot(storageRoot);
    }

    /**
     * Authenticates, then requests media URLs. The request carries no tag, so deleteCourse cannot
     * cancel it. An auth failure reaches the callback on the main thread with the auth message.
     */
    void fetchAudio(String token, String schedule_id, final String roomid, final AudioCallback callback) {
        authManager.authenticate(false, true, token, schedule_id, roomid, new AuthClient.AuthListener() {
            @Override
            public void onAuthSuccess(String msg, String course_id) {
                Request request = new Request.Builder()
                        .url(LiveNetEnv.getVideoHttpUrl() + "/video/getmedia")
                        .post(RequestBody.create(JSON_TYPE, JsonUtils.toJson(new OfflineFullMessageReq(course_id))))
                        .build();
                httpClient.newCall(request).enqueue(audioCallback(callback));
            }

            @Override
            public void onAuthFailed(String msg, Exception exception, int code) {
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onAudioCallbackFailed(msg);
                        }
                    });
                }
            }
        });
    }

    /**
     * 第三方平台方式获取音频下载地址
     */
    void fetchPlatformAudio(PlatformInitParam param, final AudioCallback callback) {
        // Same media endpoint as fetchPlatformMedia, but the response is scanned for an audio
        // entry instead of starting downloads.
        Request request = new Request.Builder()
                .url(LiveNetEnv.getVideoHttpUrl() + "/video/thirdGetMedia")
                .post(RequestBody.create(JSON_TYPE,
                        JsonUtils.toJson(new OfflineGetMediaPlatformReq(param))))
                .build();
        httpClient.newCall(request).enqueue(audioCallback(callback));
    }

    private Callback courseCallback(final OfflineListener listener) {
        return new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                notifyFailure("课程信息获取异常", e, listener);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                // Checks run in order: an unparsable body, then a server error with a non-zero
                // code, then missing room info. The error case reports text such as "msg
                // ErrorCode: 5". Only a response passing all three reaches saveCourse, which runs
                // on this OkHttp thread. Any exception, including one from reading the body, is
                // reported with its message appended.
                try {
                    String body = response.body().string();
                    VideoFullMessageEntity fullMessageEntity = JsonUtils.fromJson(body, VideoFullMessageEntity.class);

                    if (fullMessageEntity == null) {
                        notifyFailure("数据获取失败", new Exception("数据获取失败"), listener);
                        return;
                    }
                    com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Error error = fullMessageEntity.getErr();

                    if (error != null && error.getiCode() != 0) {
                        notifyFailure(error.getsError() + " ErrorCode: " + error.getiCode(), new Exception(error.getsError()), listener);
                        return;
                    }

                    if (fullMessageEntity.getRoomInfo() == null) {
                        notifyFailure("数据获取失败", new Exception("数据获取失败"), listener);
                        return;
                    }
                    saveCourse(fullMessageEntity, listener);
                } catch (Exception e) {
                    notifyFailure("数据获取异常" + e.getMessage(), e, listener);
                }
            }
        };
    }

    private Callback mediaCallback(final String roomid, final OfflineListener listener) {
        return new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                notifyFailure("课程信息获取异常", e, listener);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                // Requires a non-empty media URL array. Listener success is posted before the
                // download starts. Any exception is reported with a generic new Exception, so the
                // original cause is not passed on.
                try {
                    MediaOfflineEntity fullMessageEntity = JsonUtils.fromJson(response.body().string(), MediaOfflineEntity.class);

                    if (fullMessageEntity == null) {
                        notifyFailure("数据获取失败", new Exception("数据获取失败"), listener);
                        return;
                    }
                    if (fullMessageEntity.getMediaPlayUrls() == null || fullMessageEntity.getMediaPlayUrls().length <= 0) {
                        notifyFailure("数据获取失败", new Exception("数据获取失败"), listener);
                        return;
                    }

                    List<OfflineVideo> videoList = CommonUtils2.toOfflineVideos(fullMessageEntity.getMediaPlayUrls());
                    if (listener != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.success();
                            }
                        });
                    }
                    onCourseVideos(roomid, videoList);

                } catch (Exception e) {
                    notifyFailure("数据获取失败", new Exception("数据获取失败"), listener);
                }
            }
        };
    }

    private Callback audioCallback(final AudioCallback callback) {
        return new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onAudioCallbackFailed(e.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                // Entries are scanned in order. The first non-null entry with media type 2 is
                // delivered as AudioInfo with its URL and file size, and the early return stops
                // the fallback failure from also being posted. When the callback is non-null, each
                // response leads to exactly one callback.
                try {
                    MediaOfflineEntity fullMessageEntity = JsonUtils.fromJson(response.body().string(), MediaOfflineEntity.class);
                    if (fullMessageEntity != null && fullMessageEntity.getMediaPlayUrls() != null && fullMessageEntity.getMediaPlayUrls().length > 0) {
                        for (final PlaybackUrlInfo urlInfo : fullMessageEntity.getMediaPlayUrls()) {
                            if (callback != null && urlInfo != null && urlInfo.geteMediaType() == 2) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onAudioCallback(new AudioInfo(urlInfo.getsUrl(), urlInfo.getlFileSize()));
                                    }
                                });
                                return;
                            }
                        }
                    }
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onAudioCallbackFailed("没有音频下载数据");
                            }
                        });
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onAudioCallbackFailed(e.getMessage());
                            }
                        });
                    }
                }
            }
        };
    }

    /**
     * 拉取到课程数据后 ，保存Json，PPT，聊天记录
     *
     * @param fullMessageEntity fullMessageEntity
     * @param listener          listener
     */
    private void saveCourse(final VideoFullMessageEntity fullMessageEntity, final OfflineListener listener) {
        // Runs on the OkHttp thread. Slide download starts first and finishes asynchronously. Its
        // success or failure writes the per-room CacheUtils flag that isFullyDownloaded reads. A
        // failure also calls notifyFailure, so a listener may get fail after it has already
        // received success.
        try {

            // The room id is turned into a string here and parsed back with Long.valueOf for the
            // image loader, so it must stay numeric.
            final String roomId = String.valueOf(fullMessageEntity.getRoomInfo().getiRoomId());

            // 保存ppt
            Map<Long, ClientMsgBody[]> sequenceMap = fullMessageEntity.getSequenceMap();
            Set<String> images = null;
            // images stays null when the sequence map is null or empty.
            if (sequenceMap != null && sequenceMap.size() > 0) {
                images = CommonUtils2.collectImageUrls(sequenceMap);
            }
            SimpleImageLoader.getInstance().downloadImages(Long.valueOf(roomId), images,
                    getPptDir(roomId), new SimpleImageLoader.DownloadListener() {
                        @Override
                        public void onDownloadSuccess(long roomid, int size) {
                            CacheUtils.getInstance().put(String.valueOf(roomid), String.valueOf(true));
                            Logger2.info(TAG, "离线课件下载完成：" + roomid + " | 课件数：" + size);
                        }

                        @Override
                        public void onDownloadFailed(long roomId, Exception e) {
                            CacheUtils.getInstance().put(String.valueOf(roomId), String.valueOf(false));
                            String msg = "离线图片下载失败";
                            notifyFailure(msg, e, listener);
                        }
                    });

            // 保存 JSON
            Gson gson = new Gson();
            String json = gson.toJson(fullMessageEntity);
            final String courseInfoPath = getCourseInfoPath(roomId);
            if (!FileIOUtils.writeFileFromBytesByStream(courseInfoPath, json.getBytes())) {
                String message = "课程数据保存失败";
                notifyFailure(message, new Exception(message), listener);
                return;
            } else {
                Logger2.info(TAG, "课程数据保存成功，大小： " + FileUtils.getFileSize(courseInfoPath));
            }
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.success();
                    }
                });
            }
            // Chat records arrive later through onRecordsFetchSuccess, since this object was
            // registered as the fetcher's listener in init. Video download is queued right after,
            // without waiting for chat or slides.
            chatManager.fetchAllChatRecords(Long.valueOf(roomId));
            List<OfflineVideo> videoList = CommonUtils2.extractOfflineVideos(fullMessageEntity);
            onCourseVideos(roomId, videoList);
        } catch (Exception e) {
            String msg = "数据获取异常" + e.getMessage();
            notifyFailure(msg, e, listener);
        }
    }

    /**
     * The message comparison is exact and case-sensitive. Other failures are posted to the
     * listener on the main thread and logged even when the listener is null. The exception must be
     * non-null, since its message is read unconditionally.
     */
    private void notifyFailure(final String msg, final Exception exception, final OfflineListener listener) {
        if (!"Socket closed".equals(exception.getMessage()) && !
                "Canceled".equals(exception.getMessage())) { // 连接关闭或请求取消时不通知上层
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.fail(msg, exception);
                    }
                });
            }
            Logger2.error(TAG, msg + " | " + exception.getMessage());
        }
    }

    /**
     * Returns null for an empty URL. Otherwise it tries the primary file name in the room's
     * download directory. If that file is absent, it returns the fallback-named path whether or
     * not it exists, so callers have to check existence themselves.
     */
    private File resolveLocalFile(String roomId, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String destDir = downloadManager.getDownloadDir(roomId);
        File file = FileUtils.getFileByPath(destDir + File.separator + CommonUtils2.fileNameFromUrl(url));
        if (FileUtils.isFileExists(file)) {
            return file;
        } else {
            file = FileUtils.getFileByPath(destDir + File.separator + CommonUtils2.fallbackFileNameFromUrl(url));
            return file;
        }

    }

    /**
     * Logs the count and passes the list to the download manager for this room.
     */
    private void onCourseVideos(String roomId, List<OfflineVideo> videoList) {
        Logger2.info(TAG, "课程视频数： " + videoList.size());
        downloadManager.startDownload(roomId, videoList);
    }

    @Override
    public void onRecordsFetchSuccess(String record, long roomid) {
        // Writes the raw record text to the room's chat path, the file whose presence
        // isFullyDownloaded requires. Only success is logged.
        final boolean success = FileIOUtils.writeFileFromBytesByStream(getChatPath(String.valueOf(roomid)), record.getBytes());
        if (success) {
            Logger2.info(TAG, roomid + " | 聊天数据下载成功");
        }
    }

    @Override
    public void onVideoMsgRecordFetchFailed(String s) {
        // Only logged, with no listener notification. The chat file stays missing, so the next
        // checkDownloadState returns STATE_IDLE and the full message is fetched again.
        Logger2.error(TAG, "聊天数据下载失败 error: " + s);
    }

    /**
     * 删除某一节课的本地数据
     *
     * @param roomId roomId
     * @return 是否删除
     */
    boolean deleteCourse(final String roomId) {
        CommonUtils2.cancelCallsByTag(httpClient, roomId);
        chatManager.cancelByTag(roomId);
        boolean isPptDeleted = SimpleImageLoader.getInstance().deleteImages(Long.valueOf(roomId), getPptDir(roomId));
        boolean isJsonDeleted = FileUtils.deleteFile(getCourseInfoPath(roomId));
        CacheUtils.getInstance().remove(roomId);
        boolean isVideoDeleted = downloadManager.delete(roomId);
        // The whole room directory is removed later on the main thread, so the outcome is only
        // logged. The return value covers just the slide, course info and video deletions.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String path = storageRoot + File.separator + roomId;
                String msg = FileUtils.deleteDir(path) ? "清理成功" : "清理失败";
                Logger2.info(TAG, msg + " 目录：" + path);
            }
        });
        return isPptDeleted && isJsonDeleted && isVideoDeleted;
    }

}
