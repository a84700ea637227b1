/*
 * Wraps one OkHttp WebSocket at a time. connect opens it and relays open, closed and failed events
 * as State changes, and passes each text message on as it arrives. send passes text on only while
 * CONNECTED. close cancels the socket at once and sets a flag that silences later state callbacks
 * until the next connect.
 */
package com.melsanor.melsanor_live_sdk.websocket;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;

/**
 * 基于 OkHttp 的 websocket 连接：状态变化与文本消息回调给 WebSocketListener（在 OkHttp 线程上）。
 */
public class WebSocketClient {
    /**
     * Shared by every instance; a read timeout of 0 turns it off, so an idle socket is not dropped
     * while it waits for messages.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build();

    public enum State {
        CONNECTING,
        CONNECTED,
        CLOSED,
        FAIL
    }

    public interface WebSocketListener {
        void onSocketMessage(String message);

        void onSocketStateChanged(State state);
    }

    private final WebSocketListener listener;
    private WebSocket webSocket;
    /**
     * volatile because OkHttp threads write it while callers read it.
     */
    private volatile State state = State.CLOSED;
    private volatile boolean closed;

    public WebSocketClient(WebSocketListener listener) {
        this.listener = listener;
    }

    public void connect(String url) {
        // Cleared before the CONNECTING report, so a connect made after close reports its events
        // again.
        closed = false;
        setState(State.CONNECTING);
        webSocket = httpClient.newWebSocket(new Request.Builder().url(url).build(), new okhttp3.WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                setState(State.CONNECTED);
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                listener.onSocketMessage(text);
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                // Answers the peer's close with normal code 1000, so the handshake completes and
                // onClosed follows.
                ws.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                setState(State.CLOSED);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                setState(State.FAIL);
            }
        });
    }

    public boolean send(String text) {
        WebSocket ws = webSocket;
        // False when no socket exists, the state is not CONNECTED, or OkHttp refuses the text
        // because the socket is closing or its outgoing queue is full.
        return ws != null && state == State.CONNECTED && ws.send(text);
    }

    /**
     * 主动关闭：不再回调状态变化。
     */
    public void close() {
        closed = true;
        // Set directly because setState would ignore it once closed is true.
        state = State.CLOSED;
        WebSocket ws = webSocket;
        webSocket = null;
        if (ws != null) {
            // cancel drops the connection without a close handshake; the onFailure it may cause is
            // swallowed by setState.
            ws.cancel();
        }
    }

    public boolean isConnected() {
        return state == State.CONNECTED;
    }

    private void setState(State newState) {
        // A socket closed from this side reports nothing more.
        if (closed) {
            return;
        }
        state = newState;
        listener.onSocketStateChanged(newState);
    }
}
