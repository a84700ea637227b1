/**
 * Stand-in for ijkplayer's IjkMediaPlayer (not served here; the real one needs native libraries). It decodes nothing:
 * prepareAsync reads the head of the source (a file path or an http url) on a worker thread, where a first line
 * "MEDIA duration=<ms> width=<px> height=<px>" gives the clip's length and size (no such line, or duration 0: a stream
 * of unknown length); a live stream's line also says where its clock starts, "start=<ms>" on the timeline of the room's
 * signal sequences. Callbacks come on the main looper: prepared and buffering 100 %, rendering start on the first
 * start, seek complete, completion at the end of the clip, error (MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO) when the source
 * can't be read, and while a live stream plays info 802 each second with the stream's time (its start plus the
 * position) in whole seconds. The position is a clock that runs while started, times the speed.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_PLAYER = 4;
    private static final int HEAD_BYTES = 256;
    private static final int MEDIA_INFO_STREAM_TIME = 802;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private String source;
    private volatile boolean released;
    private boolean prepared;
    private boolean playing;
    private boolean rendered;
    private long duration;
    private int width;
    private int height;
    private long tcpSpeed;
    private float speed = 1f;
    private long basePosition;
    private long startedAt;
    /** where a live stream's clock starts (ms); -1 for a clip */
    private long streamStart = -1;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            playing = false;
            basePosition = duration;
            if (onCompletionListener != null) onCompletionListener.onCompletion(IjkMediaPlayer.this);
        }
    };

    private final Runnable streamClock = new Runnable() {
        @Override
        public void run() {
            if (onInfoListener != null) {
                onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_STREAM_TIME, (int) ((streamStart + getCurrentPosition()) / 1000));
            }
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Empty here; the library's method loads ijkplayer's native libraries, which this class never
     * needs.
     */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    /**
     * Both profiling hooks do nothing here, where the library calls into native code.
     */
    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    /**
     * Every option is ignored, so settings made through it change nothing in this player.
     */
    public void setOption(int category, String name, long value) {
    }

    public void setDataSource(String path) throws IOException {
        source = path;
    }

    /**
     * The holder is ignored and no frame is ever drawn onto the surface, unlike the library, which
     * renders the video into it.
     */
    public void setDisplay(SurfaceHolder holder) {
    }

    public void prepareAsync() {
        final String path = source;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long begin = SystemClock.uptimeMillis();
                    String head = readHead(path);
                    long took = Math.max(1, SystemClock.uptimeMillis() - begin);
                    tcpSpeed = head.length() * 1000L / took;
                    parseHead(head);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (released) return;
                            prepared = true;
                            if (onPreparedListener != null) onPreparedListener.onPrepared(IjkMediaPlayer.this);
                            if (onBufferingUpdateListener != null) onBufferingUpdateListener.onBufferingUpdate(IjkMediaPlayer.this, 100);
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!released && onErrorListener != null) {
                                onErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                            }
                        }
                    });
                }
            }
        }, "ijk-stand-in").start();
    }

    private static String readHead(String path) throws IOException {
        if (path == null) throw new IOException("no data source");
        InputStream in;
        if (path.startsWith("http://") || path.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
            connection.setRequestProperty("Range", "bytes=0-" + (HEAD_BYTES - 1));
            if (connection.getResponseCode() >= 400) throw new IOException("HTTP " + connection.getResponseCode());
            in = connection.getInputStream();
        } else {
            in = new FileInputStream(path.startsWith("file://") ? path.substring(7) : path);
        }
        try {
            byte[] buffer = new byte[HEAD_BYTES];
            int length = 0;
            int n;
            while (length < HEAD_BYTES && (n = in.read(buffer, length, HEAD_BYTES - length)) != -1) {
                length += n;
            }
            return new String(buffer, 0, length, StandardCharsets.ISO_8859_1);
        } finally {
            in.close();
        }
    }

    private void parseHead(String head) {
        int end = head.indexOf('\n');
        String line = end < 0 ? head : head.substring(0, end);
        if (!line.startsWith("MEDIA ")) return;
        for (String field : line.trim().split(" +")) {
            String[] kv = field.split("=", 2);
            if (kv.length != 2) continue;
            if (kv[0].equals("duration")) duration = Long.parseLong(kv[1]);
            else if (kv[0].equals("width")) width = Integer.parseInt(kv[1]);
            else if (kv[0].equals("height")) height = Integer.parseInt(kv[1]);
            else if (kv[0].equals("start")) streamStart = Long.parseLong(kv[1]);
        }
    }

    public void start() {
        if (!prepared || playing || released) return;
        if (duration > 0 && basePosition >= duration) basePosition = 0;
        startedAt = SystemClock.uptimeMillis();
        playing = true;
        scheduleCompletion();
        if (streamStart >= 0) handler.post(streamClock);
        if (!rendered) {
            rendered = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released && onInfoListener != null) {
                        onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            });
        }
    }

    public void pause() {
        if (!playing) return;
        basePosition = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completion);
        handler.removeCallbacks(streamClock);
    }

    public void stop() {
        pause();
    }

    public void release() {
        released = true;
        playing = false;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void seekTo(long msec) {
        if (!prepared || released) return;
        basePosition = duration > 0 ? Math.max(0, Math.min(msec, duration)) : Math.max(0, msec);
        startedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && onSeekCompleteListener != null) onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
            }
        });
    }

    public void setSpeed(float speed) {
        basePosition = getCurrentPosition();
        startedAt = SystemClock.uptimeMillis();
        this.speed = speed;
        scheduleCompletion();
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (playing && duration > 0) {
            handler.postDelayed(completion, (long) ((duration - basePosition) / speed));
        }
    }

    @Override
    public long getCurrentPosition() {
        long position = basePosition;
        if (playing) position += (long) ((SystemClock.uptimeMillis() - startedAt) * speed);
        return duration > 0 ? Math.min(position, duration) : position;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public int getVideoWidth() {
        return width;
    }

    @Override
    public int getVideoHeight() {
        return height;
    }

    /** bytes per second of the last read from the source */
    public long getTcpSpeed() {
        return tcpSpeed;
    }

    /** nothing is buffered ahead */
    public long getVideoCachedDuration() {
        return 0;
    }

    /**
     * Ignored: no audio is played, so the volume has no effect here.
     */
    public void setVolume(float left, float right) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
