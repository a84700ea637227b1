/*
 * Sends a report's content text for a user id and signals the outcome through a Callback that
 * carries no data.
 */
package com.zalrerex.sdk.model;

import com.zalrerex.sdk.event.Callback;
import com.zalrerex.sdk.http.HttpApi;
import com.zalrerex.sdk.http.RequestDisposable;

import io.reactivex.disposables.Disposable;

/**
 * 举报数据模型
 */
public class ReportModel extends BaseModel {

    /**
     * 发送举报原因
     */
    public void sendReport(String userId, String content, Callback<Void> callback) {
        // Stored so release() can dispose it; the reply has no payload, so onComplete reports success.
        request = new RequestDisposable<Void>(callback) {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Void data) {
                // A Void stream can only emit null, so this and onComplete both pass null to
                // notifySuccess.
                notifySuccess(data);
            }

            @Override
            public void onError(Throwable e) {
                // Errors bypass notifySuccess and give the callback only the message string.
                callback.failed(e.getMessage());
            }

            @Override
            public void onComplete() {
                notifySuccess(null);
            }
        };
        HttpApi.sendReport(userId, content, request);
    }
}
