package com.melsanor.comm_core.net;

/**
 * onSuccess gets the data of a code-0 answer, onException an answer with another code, onError a
 * failed request.
 */
public interface MVPModelCallbacks<T> {
    void onSuccess(T t);

    void onError(Throwable e);

    void onException(BaseModel<?> model);
}
