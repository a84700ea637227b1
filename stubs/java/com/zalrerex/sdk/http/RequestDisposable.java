package com.zalrerex.sdk.http;

import com.zalrerex.sdk.event.Callback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** Stand-in for the vendor live SDK's request observer: once disposed it hands no result on. */
public abstract class RequestDisposable<T> implements Observer<T>, Disposable {
    private volatile Callback<T> callback;
    private volatile boolean disposed;

    public RequestDisposable() {
    }

    public RequestDisposable(Callback<T> callback) {
        this.callback = callback;
    }

    protected void notifySuccess(T data) {
        Callback<T> c = callback;
        if (!disposed && c != null) c.success(data);
    }

    @Override
    public void dispose() {
        disposed = true;
        callback = null;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
