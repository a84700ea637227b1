package com.tencent.liteav.demo.play.common;

import com.melsanor.comm_core.net.BaseModel;

import io.reactivex.Observable;

/**
 * The contract between a common screen and its CommonPresenter.
 */
public interface CommonContract {

    interface ICommonView<T> {
        /** The request of the screen for the given keys. */
        Observable<BaseModel<T>> getDataObservable(Object... suffixKeys);

        void getDataSuccess(T data);

        void getDataFailed(BaseModel baseModel);
    }
}
