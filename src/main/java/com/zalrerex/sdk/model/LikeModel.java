/*
 * Sends a like count for a user and reports the Integer the server returns through a Callback. The
 * subscriber is stored so release() can dispose it.
 */
package com.zalrerex.sdk.model;

import com.zalrerex.sdk.event.Callback;
import com.zalrerex.sdk.http.HttpApi;
import com.zalrerex.sdk.http.RequestDisposable;

import io.reactivex.disposables.Disposable;

/**
 * 点赞数据模型
 */
public class LikeModel extends BaseModel {

    public void sendLikePut(String userId, int likeNumber, Callback<Integer> callBack){
        request = new RequestDisposable<Integer>(callBack) {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Integer aInteger) {
                notifySuccess(aInteger);
            }

            @Override
            public void onError(Throwable e) {
                callBack.failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };
        // Here HttpApi returns an observable, and the stored subscriber is attached to it
        // directly.
        HttpApi.sendLikePut(userId, likeNumber).subscribe(request);
    }
}
