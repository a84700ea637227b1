/*
 * Requests media channel key data for a video id and delivers the RtcEntity or an error to an
 * OnRtcInitCallback. It keeps its own request field and dispose() instead of extending BaseModel.
 */
package com.zalrerex.sdk.model;

import com.zalrerex.sdk.http.HttpApi;
import com.zalrerex.sdk.http.RequestDisposable;
import com.zalrerex.sdk.rtc.entity.RtcEntity;

import io.reactivex.disposables.Disposable;

public class RtcModel {

    RequestDisposable request = null;

    public void dispose() {
        if (request != null) {
            request.dispose();
            request = null;
        }
    }

    public interface OnRtcInitCallback {
        void onInitSuccess(RtcEntity entity);

        void onInitFail(int code, String message);
    }

    /**
     * 获取查询参数
     */
    public void initRtcData(String vid, final OnRtcInitCallback callback) {
        // Built without a Callback argument, so results reach the caller only through the
        // overridden methods below.
        request = new RequestDisposable<RtcEntity>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(RtcEntity entity) {
                callback.onInitSuccess(entity);
            }

            @Override
            public void onError(Throwable e) {
                // Every error is reported with code -1 and the exception message.
                callback.onInitFail(-1, e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };
        HttpApi.getMediaChannelKey(vid, "mediaChannelKey", request);
    }

}
