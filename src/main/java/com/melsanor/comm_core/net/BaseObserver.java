/*
 * Observes server envelopes and calls onSuccess with the data of each code-0 answer. Other codes
 * and errors are only logged through Logger, and subscription and completion do nothing.
 */
package com.melsanor.comm_core.net;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Unwraps the envelope: code 0 goes to onSuccess, anything else and failures are logged.
 */
public abstract class BaseObserver<T> implements Observer<BaseModel<T>> {

    protected abstract void onSuccess(T data);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(BaseModel<T> model) {
        if (model.getCode() == 0) {
            onSuccess(model.getData());
        } else {
            Logger.d("onException: " + model);
        }
    }

    @Override
    public void onError(Throwable e) {
        Logger.d("onError: " + e);
    }

    @Override
    public void onComplete() {
    }
}
