package com.melsanor.comm_core.utils.rx.rxjava;

import com.melsanor.comm_core.utils.rx.rxjava.task.RxUITask;
import com.melsanor.comm_core.utils.rx.subsciber.BaseSubscriber;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class RxJavaUtils {

    /** Runs consumer on the main thread after the given seconds. */
    public static Disposable delay(long seconds, Consumer<Long> consumer) {
        return Observable.timer(seconds, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(consumer);
    }

    /** Ticks each second on the main thread with the seconds left (seconds ... 0), then completes. */
    public static Disposable countDown(long seconds, BaseSubscriber<Long> subscriber) {
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(seconds + 1)
                .map(i -> seconds - i)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(subscriber);
    }

    public static <T> Disposable doInUIThread(RxUITask<T> task) {
        return Observable.just(task).observeOn(AndroidSchedulers.mainThread()).subscribe(t -> t.doInUIThread(t.getT()));
    }
}
