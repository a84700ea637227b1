package com.zalrerex.sdk.event;

import android.util.SparseArray;

/** Stand-in for the vendor live SDK's registry of listeners by key. */
public class ListenerManager {
    private static final ListenerManager INSTANCE = new ListenerManager();
    private final SparseArray<Object> listeners = new SparseArray<>();

    public static ListenerManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setListener(int key, Object listener) {
        listeners.put(key, listener);
    }

    public synchronized Object getListener(int key) {
        return listeners.get(key);
    }
}
