package com.melsanor.comm_core.base.mvp;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.ActivityUtils;
import com.melsanor.comm_core.net.BaseModel;
import com.melsanor.comm_core.net.MVPModelCallbacks;
import com.melsanor.comm_core.net.RxSchedulers;
import com.melsanor.comm_core.weight.ViewLoading;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

/**
 * Model base: api comes from initApi(); deploy runs a request off the main thread, answers on it
 * (code 0 to onSuccess, other codes to onException, failures to onError), stops when the subject
 * reports ON_DESTROY, and shows the loading dialog on the top screen unless showLoading is false.
 */
public abstract class MvpBaseModel<API> {
    private API api;
    private final CompositeDisposable disposables = new CompositeDisposable();

    protected abstract API initApi();

    public API getApi() {
        if (api == null) {
            api = initApi();
        }
        return api;
    }

    public <T> void deploy(Observable<BaseModel<T>> observable, PublishSubject<Lifecycle.Event> subject,
                           MVPModelCallbacks<T> callbacks) {
        deploy(observable, subject, callbacks, true);
    }

    public <T> void deploy(Observable<BaseModel<T>> observable, PublishSubject<Lifecycle.Event> subject,
                           MVPModelCallbacks<T> callbacks, boolean showLoading) {
        Activity activity = showLoading ? ActivityUtils.getTopActivity() : null;
        Observable<BaseModel<T>> o = observable.compose(RxSchedulers.compose());
        if (subject != null) {
            o = o.takeUntil(subject.filter(e -> e == Lifecycle.Event.ON_DESTROY));
        }
        if (activity != null) {
            ViewLoading.show(activity);
            o = o.doFinally(() -> ViewLoading.dismiss(activity));
        }
        disposables.add(o.subscribe(model -> {
            if (model.getCode() == 0) {
                callbacks.onSuccess(model.getData());
            } else {
                callbacks.onException(model);
            }
        }, callbacks::onError));
    }

    public void onDestroy() {
        disposables.clear();
    }
}
