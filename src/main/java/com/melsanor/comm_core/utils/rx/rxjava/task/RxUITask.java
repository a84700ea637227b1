package com.melsanor.comm_core.utils.rx.rxjava.task;

/** A value and the work to do with it on the main thread. */
public abstract class RxUITask<T> {
    private final T t;

    public RxUITask(T t) {
        this.t = t;
    }

    public T getT() {
        return t;
    }

    public abstract void doInUIThread(T t);
}
