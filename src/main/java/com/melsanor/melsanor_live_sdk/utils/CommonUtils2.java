/*
 * Static helpers shared across the SDK. They hand out one lazily built OkHttp client and cancel
 * its calls by tag. They normalise stream and playback address arrays and collect the distinct
 * video and courseware image addresses an offline download needs. fileNameFromUrl is the naming
 * rule that SimpleImageLoader uses both when saving offline images and when reading them back. The
 * answer-option helpers map option indexes to letters counted from 'A'.
 */
package com.melsanor.melsanor_live_sdk.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.melsanor.melsanor_live_sdk.offline.entity.OfflineVideo;
import com.melsanor.melsanor_live_sdk.offline.entity.VideoFullMessageEntity;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.ClientMsgBody;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Page;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlayUrlInfo;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.PlaybackUrlInfo;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.Point;
import com.melsanor.melsanor_live_sdk.websocket.packet.roomclient.SharedPlaybackUrlInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * SDK 内部工具：地址处理、播放地址选择、离线文件名、网络请求取消、答题选项等。
 */
public class CommonUtils2 {
    /**
     * Stays null until the first getHttpClient call, and after that holds the one shared instance.
     */
    private static OkHttpClient httpClient;

    /**
     * Builds the client on first use with a 20 s connect and 30 s read timeout, then returns the
     * same instance every time; synchronized so that two threads racing here cannot each build a
     * client.
     */
    public static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }

    /** 精确相加（秒数的小数部分不失真） */
    public static double add(double a, double b) {
        // Each operand goes through Double.toString, so it keeps its shortest decimal form; for
        // example 0.1 + 0.2 gives 0.3 here rather than 0.30000000000000004.
        return new BigDecimal(Double.toString(a)).add(new BigDecimal(Double.toString(b))).doubleValue();
    }

    public static Point[] concat(Point[] first, Point[] second) {
        // If one side is null the other array itself is returned, not a copy, and both null gives
        // null; otherwise the elements of first come before those of second, so lengths 2 and 3
        // give an array of 5.
        if (first == null) return second;
        if (second == null) return first;
        Point[] result = new Point[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /** 相对地址补全为静态资源域名下的地址 */
    public static String resolveUrl(String url) {
        // Null, empty, http, https and root-relative addresses pass through unchanged; only a bare
        // relative path gets the static host prepended, so "a/b.png" becomes
        // LiveNetEnv.getStaticUrl() + "/a/b.png".
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://") || url.startsWith("/")) {
            return url;
        }
        return LiveNetEnv.getStaticUrl() + "/" + url;
    }

    /**
     * Applies exactly the resolveUrl rules to portrait addresses.
     */
    public static String formatPortraitUrl(String url) {
        return resolveUrl(url);
    }

    /** 去掉地址为空的拉流地址，其余补全 */
    public static PlayUrlInfo[] preparePlayUrls(PlayUrlInfo[] urls) {
        // Builds new PlayUrlInfo objects with resolved addresses and the same type, leaving the
        // inputs untouched; null input gives an empty array, never null.
        List<PlayUrlInfo> list = new ArrayList<>();
        if (urls != null) {
            for (PlayUrlInfo info : urls) {
                if (info != null && !TextUtils.isEmpty(info.getsUrl())) {
                    list.add(new PlayUrlInfo(resolveUrl(info.getsUrl()), info.geteUrlType()));
                }
            }
        }
        return list.toArray(new PlayUrlInfo[0]);
    }

    /** 第一个有地址的拉流地址，没有时为 null */
    public static PlayUrlInfo selectPlayUrl(PlayUrlInfo[] urls) {
        // Returns the matching element itself with its address unresolved, unlike preparePlayUrls.
        if (urls == null) return null;
        for (PlayUrlInfo info : urls) {
            if (info != null && !TextUtils.isEmpty(info.getsUrl())) return info;
        }
        return null;
    }

    /** 第一个有地址的回放地址，没有时为 null */
    public static PlaybackUrlInfo selectPlayUrl(PlaybackUrlInfo[] urls) {
        if (urls == null) return null;
        for (PlaybackUrlInfo info : urls) {
            if (info != null && !TextUtils.isEmpty(info.getPlayUrl())) return info;
        }
        return null;
    }

    /** 回放用到的全部视频地址（主视频与插播片段，不重复） */
    public static List<String> getPlayUrls(PlaybackUrlInfo[] urls) {
        // The LinkedHashSet drops repeats but keeps first-seen order, taking each entry's main
        // address and then its shared clips; entries A with clips [B, A], then C, yield A, B, C.
        Set<String> result = new LinkedHashSet<>();
        if (urls != null) {
            for (PlaybackUrlInfo info : urls) {
                if (info == null) continue;
                if (!TextUtils.isEmpty(info.getPlayUrl())) result.add(info.getPlayUrl());
                SharedPlaybackUrlInfo[] shared = info.getSharedPlaybackUrlInfos();
                if (shared == null) continue;
                for (SharedPlaybackUrlInfo s : shared) {
                    if (s != null && !TextUtils.isEmpty(s.getPlayUrl())) result.add(s.getPlayUrl());
                }
            }
        }
        return new ArrayList<>(result);
    }

    /**
     * Each distinct address becomes an OfflineVideo with size 0; entity must be non-null or this
     * throws NullPointerException.
     */
    public static List<OfflineVideo> extractOfflineVideos(VideoFullMessageEntity entity) {
        List<OfflineVideo> list = new ArrayList<>();
        for (String url : getPlayUrls(entity.getVideoPlayUrls())) {
            list.add(new OfflineVideo(url, 0));
        }
        return list;
    }

    /**
     * Unlike extractOfflineVideos, this reads getsUrl with the reported file size, keeps
     * duplicates, and needs a non-null array.
     */
    public static List<OfflineVideo> toOfflineVideos(PlaybackUrlInfo[] urls) {
        List<OfflineVideo> list = new ArrayList<>();
        for (PlaybackUrlInfo info : urls) {
            if (info != null && !TextUtils.isEmpty(info.getsUrl())) list.add(new OfflineVideo(info.getsUrl(), info.getlFileSize()));
        }
        return list;
    }

    /** 课件信令里全部翻页（10008）的图片地址 */
    public static Set<String> collectImageUrls(Map<Long, ClientMsgBody[]> sequenceMap) {
        // Only bodies of type 10008 are parsed, their bytes as JSON into a Page; repeated
        // addresses collapse and the map's iteration order is kept.
        Set<String> urls = new LinkedHashSet<>();
        for (ClientMsgBody[] bodies : sequenceMap.values()) {
            if (bodies == null) continue;
            for (ClientMsgBody body : bodies) {
                if (body == null || body.geteType() != 10008) continue;
                Page page = JsonUtils.fromJson(body.getBytes(), Page.class);
                if (page != null && !TextUtils.isEmpty(page.getsUrl())) urls.add(page.getsUrl());
            }
        }
        return urls;
    }

    /** 地址的文件名（最后一段路径） */
    public static String fileNameFromUrl(String url) {
        String path = Uri.parse(url).getLastPathSegment();
        return TextUtils.isEmpty(path) ? fallbackFileNameFromUrl(url) : path;
    }

    /** 地址无文件名时用的名字 */
    public static String fallbackFileNameFromUrl(String url) {
        // Hex form of String.hashCode, so the same address always maps to the same name across
        // runs.
        return Integer.toHexString(url.hashCode());
    }

    /**
     * Alias of cancelCallsByTag.
     */
    public static void cancelByTag(OkHttpClient client, String tag) {
        cancelCallsByTag(client, tag);
    }

    public static void cancelCallsByTag(OkHttpClient client, String tag) {
        if (client == null || tag == null) return;
        // Queued and running calls are gathered into one list so both kinds are cancelled; a call
        // matches when String.valueOf of its request tag equals the given tag.
        List<Call> calls = new ArrayList<>(client.dispatcher().queuedCalls());
        calls.addAll(client.dispatcher().runningCalls());
        for (Call call : calls) {
            if (tag.equals(String.valueOf(call.request().tag()))) call.cancel();
        }
    }

    /** 地址中的主机（不做域名解析） */
    public static String getUrlIp(String url) {
        // Returns only the host part and never null: an empty address or one with no host gives
        // "".
        if (TextUtils.isEmpty(url)) return "";
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host;
    }

    /** 例：formatSpeed(250600, 1000) 为 "250.6 KB/s" */
    public static String formatSpeed(long bytesPerSecond, long unit) {
        // Locale.US keeps the decimal point a dot whatever the device language.
        return String.format(Locale.US, "%.1f KB/s", bytesPerSecond / (double) unit);
    }

    public static String getMediaInfo(tv.danmaku.ijk.media.player.IjkMediaPlayer player) {
        // Joins the player's current video width and height, for example "1280x720".
        return player.getVideoWidth() + "x" + player.getVideoHeight();
    }

    /** 答题选项 A、B、C…… */
    public static List<Option> getOptionList(int count) {
        // Letters count up from 'A', so count 3 gives A, B, C, and a count of 0 or less gives an
        // empty list.
        List<Option> options = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            options.add(new Option(String.valueOf((char) ('A' + i))));
        }
        return options;
    }

    /** 选中的选项序号按顺序转成字母，例：[2, 0] 为 "AC" */
    public static String joinSelected(List<Integer> selected) {
        // Sorts a copy so the caller's list stays unchanged; duplicates are kept, so [1, 1] gives
        // "BB".
        List<Integer> sorted = new ArrayList<>(selected);
        Collections.sort(sorted);
        StringBuilder sb = new StringBuilder();
        for (int index : sorted) {
            sb.append((char) ('A' + index));
        }
        return sb.toString();
    }

    /**
     * Holds one option's letter; the constructor is package-private, so options are built inside
     * this package, as getOptionList does.
     */
    public static class Option {
        private final String content;

        Option(String content) {
            this.content = content;
        }

        public String getContent() { return content; }
    }
}
