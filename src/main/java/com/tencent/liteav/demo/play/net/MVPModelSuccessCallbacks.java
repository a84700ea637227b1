/*
 * Partial implementation of the comm_core MVPModelCallbacks, not the same-named interface in this
 * package. It only logs thrown errors and BaseModel exceptions, and leaves onSuccess to
 * subclasses.
 */
package com.tencent.liteav.demo.play.net;

import android.text.TextUtils;
import android.util.Log;

import com.melsanor.comm_core.net.BaseModel;

public abstract class MVPModelSuccessCallbacks<T> implements com.melsanor.comm_core.net.MVPModelCallbacks<T> {

    @Override
    public void onError(Throwable e) {
        Log.e(" MVPModelSuccess", "onError: " + e.toString());
    }

    @Override
    public void onException(BaseModel baseModel) {
        if (TextUtils.isEmpty(baseModel.getMsg())){

        }
        Log.e(" MVPModelSuccess", "onException: " + baseModel.toString());
    }
}
