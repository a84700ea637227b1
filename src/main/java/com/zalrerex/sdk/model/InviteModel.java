/*
 * Fetches a paged invitation list for a video id and hands it to a Callback. The request object is
 * stored in the inherited field so BaseModel.release() can dispose it.
 */
package com.zalrerex.sdk.model;

import com.zalrerex.sdk.event.Callback;
import com.zalrerex.sdk.http.HttpApi;
import com.zalrerex.sdk.http.RequestDisposable;
import com.zalrerex.sdk.module.InvitationItem;

import java.util.List;

import io.reactivex.disposables.Disposable;

public class InviteModel extends BaseModel {

    public void getInviteList(String vid, Integer page, Integer size, Callback<List<InvitationItem>> callback){
        request = new RequestDisposable<List<InvitationItem>>(callback) {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<InvitationItem> invitationItems) {
                // A list reaches the callback through onNext and a failure through onError.
                notifySuccess(invitationItems);
            }

            @Override
            public void onError(Throwable e) {
                // Only the exception message reaches the callback, so it may be null when the
                // Throwable carries none.
                callback.failed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        };
        // The request is passed to HttpApi rather than subscribed here, so HttpApi decides how it
        // is attached to the call.
        HttpApi.getInviteList(vid, page, size, request);
    }
}
