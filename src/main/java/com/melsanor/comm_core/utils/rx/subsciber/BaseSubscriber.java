/*
 * Splits RxJava observer callbacks into onSuccess for each value and one RxException-typed
 * onError; completion does nothing unless a subclass overrides it.
 */
package com.melsanor.comm_core.utils.rx.subsciber;

import com.melsanor.comm_core.utils.rx.exception.RxException;

import io.reactivex.observers.DisposableObserver;

/** Each value goes to onSuccess, a failure to onError(RxException). */
public abstract class BaseSubscriber<T> extends DisposableObserver<T> {

    public abstract void onSuccess(T t);

    public abstract void onError(RxException e);

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public final void onError(Throwable e) {
        // An RxException passes through as is, so an error is never wrapped twice.
        onError(e instanceof RxException ? (RxException) e : new RxException(e));
    }

    @Override
    public void onComplete() {
    }
}
