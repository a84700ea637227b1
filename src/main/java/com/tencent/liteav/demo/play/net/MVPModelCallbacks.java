/*
 * Callback contract for a model call: a success value, a thrown error, or a BaseModel result.
 */
package com.tencent.liteav.demo.play.net;

import com.melsanor.comm_core.net.BaseModel;

public interface MVPModelCallbacks<T> {
    void onSuccess(T t);

    void onError(Throwable e);

    void onException(BaseModel baseModel);
}
