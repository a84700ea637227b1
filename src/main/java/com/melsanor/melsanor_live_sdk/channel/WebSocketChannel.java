/*
 * Base for WebSocket channels: it keeps one WebSocketClient, reconnects after a close or failure,
 * and reacts to network broadcasts. Socket work and state handling run in order on a single-thread
 * executor, and raw messages are then passed to onRawMessage on the main thread. A CLOSED or FAIL
 * state, a connected network and no release in progress together allow a reconnect through the
 * ReconnectListener, whose callback calls connect again. Subclasses supply send, onStateChanged,
 * onConnected, onRawMessage and onHeartbeat, setHost must precede connect, and release ends the
 * channel.
 */
package com.melsanor.melsanor_live_sdk.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melsanor.melsanor_live_sdk.utils.Logger2;
import com.melsanor.melsanor_live_sdk.utils.blankjUtils.NetworkUtils;
import com.melsanor.melsanor_live_sdk.utils.blankjUtils.StringUtils;
import com.melsanor.melsanor_live_sdk.websocket.HeartbeatTimer;
import com.melsanor.melsanor_live_sdk.websocket.ReconnectListener;
import com.melsanor.melsanor_live_sdk.websocket.WebSocketClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * WebSocket 通道基类：连接管理、心跳与断线重连
 */
public abstract class WebSocketChannel<D> implements WebSocketClient.WebSocketListener, HeartbeatTimer.HeartbeatListener {
    private final String tag = WebSocketChannel.class.getSimpleName();
    /**
     * Address passed to WebSocketClient.connect; connect refuses an empty one.
     */
    private String host;
    private NetWorkReceiver networkReceiver;
    private Context context;
    /**
     * Set by release so canReconnect stays false while the socket is torn down and afterwards.
     */
    private boolean closing;
    /**
     * Single thread that runs connect, disconnect and state handling in the order they were
     * submitted; null after release.
     */
    protected ExecutorService executor;
    protected HeartbeatTimer heartbeatTimer;
    protected ReconnectListener reconnectListener;
    protected WebSocketClient client;
    /**
     * Last state reported by the client, starting at CLOSED.
     */
    private WebSocketClient.State state = WebSocketClient.State.CLOSED;
    Handler mainHandler = new Handler(Looper.getMainLooper());

    WebSocketChannel(Context context, long intervalSeconds) {
        init(context, intervalSeconds);
    }

    /**
     * 注册一个获取网络状态的广播
     */
    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.melsanor.melsanor_live_sdk.RECEIVED_NETWORK_CHANGE");
        networkReceiver = new NetWorkReceiver();
        if (context != null) {
            context.registerReceiver(networkReceiver, filter);
        }
    }

    /**
     * shutdown still runs tasks already queued, such as the close queued by release, but accepts
     * no new ones.
     */
    private void shutdownExecutor() {
        if (executor == null) {
            return;
        }
        if (!executor.isShutdown()) {
            executor.shutdown();
        }
        executor = null;
    }

    void setHost(String host) {
        this.host = host;
    }

    void disconnect() {
        if (isExecutorUnavailable()) {
            return;
        }
        try {
            // Closing on the executor keeps the close ordered after any pending connect task.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (client != null) {
                        client.close();
                        client = null;
                    }
                }
            });
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
        }
    }

    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    abstract void send(D data);

    abstract void onStateChanged(WebSocketClient.State state);

    abstract void onConnected();

    abstract void onRawMessage(String message);

    @Override
    public void onSocketMessage(String message) {
        // After release, incoming messages are dropped.
        if (isExecutorUnavailable()) {
            return;
        }

        try {

            // Passing through the executor keeps messages in order with state handling before they
            // reach onRawMessage on the main thread.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onRawMessage(message);
                        }
                    });
                }
            });

        } catch (Exception e) {
            Logger2.error(tag, new Object[]{e});
        }
    }

    @Override
    public void onSocketStateChanged(WebSocketClient.State state) {
        // Stored before queuing so canReconnect sees the newest state even if the task runs later.
        this.state = state;
        if (isExecutorUnavailable()) {
            return;
        }
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // A successful connection cancels a pending reconnect before the subclass is
                    // told.
                    if (state == WebSocketClient.State.CONNECTED) {
                        if (reconnectListener != null) {
                            reconnectListener.cancel();
                        }
                        WebSocketChannel.this.onConnected();
                    }

                    WebSocketChannel.this.onStateChanged(state);
                    // Example: a FAIL state while the network is up and release was not called
                    // stops the heartbeat and schedules a retry; a CONNECTED state never passes
                    // this check.
                    if (WebSocketChannel.this.canReconnect()) {
                        //停止心跳并安排重连
                        heartbeatTimer.stop();
                        reconnectListener.schedule();
                    }
                }
            });
        } catch (Exception e) {
            Logger2.error(tag, new Object[]{e});
        }
    }

    /**
     * 心跳定时回调
     */
    @Override
    public abstract void onHeartbeat();

    @Override
    public void onHeartbeatTimeout() {
    }

    boolean isExecutorUnavailable() {
        return executor == null || executor.isShutdown() || executor.isTerminated();
    }

    /**
     * 释放
     */
    public void release() {
        // Set first so states reported while closing do not schedule a reconnect.
        closing = true;
        disconnect();
        if (networkReceiver != null && context != null) {
            context.unregisterReceiver(networkReceiver);
        }
        context = null;
        if (reconnectListener != null) {
            reconnectListener.cancel();
        }
        heartbeatTimer.release();
        shutdownExecutor();
    }

    /**
     * 网络变化接收广播
     * 网络变化只有在可用时才需要做动作
     */
    public class NetWorkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNetworkChanged(intent);
        }
    }

    private void onNetworkChanged(Intent intent) {
        // A missing extra counts as available, so only an explicit false is ignored.
        boolean available = intent.getBooleanExtra("available", true);
        if (!available) {
            return;
        }

        if (canReconnect()) {
            reconnectListener.schedule();
        }
    }

    /**
     * 网络已连接 && 连接已关闭或失败 && 有重连监听 && 未在释放
     */
    public boolean canReconnect() {
        return NetworkUtils.isConnected() &&
                (state == WebSocketClient.State.CLOSED || state == WebSocketClient.State.FAIL) &&
                reconnectListener != null && !closing;
    }

    /**
     * Queues a close of the current client and then the creation of a new one. On the single
     * thread, the old client is closed before the new one connects.
     */
    public void connect() {
        if (StringUtils.isEmpty(host)) {
            // setHost must be called before connect.
            throw new NullPointerException("should setHost() before connect");
        }
        disconnect();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                client = new WebSocketClient(WebSocketChannel.this);
                client.connect(host);
            }
        });
    }

    private void init(Context context, long intervalSeconds) {
        this.context = context;
        executor = Executors.newSingleThreadExecutor();
        closing = false;
        heartbeatTimer = new HeartbeatTimer(this, intervalSeconds);
        registerNetworkReceiver();
        // The reconnect callback checks the conditions again, since the network or the closing
        // flag may have changed after it was scheduled.
        reconnectListener = new ReconnectListener() {
            @Override
            public void onReconnect() {
                if (canReconnect()) { //网络可用才进行重连
                    connect();
                }
            }
        };
    }

    public void setHeartbeatInterval(long intervalSeconds) {
        heartbeatTimer.setInterval(intervalSeconds);
    }
}
