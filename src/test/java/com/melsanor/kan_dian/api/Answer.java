package com.melsanor.kan_dian.api;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melsanor.SuccessCallbacks;
import com.melsanor.comm_core.net.BaseModel;

/** Callbacks that keep what RequestModel answered; get() runs the main looper until it has. */
class Answer<T> extends SuccessCallbacks<T> {
    T data;
    BaseModel<?> exception;
    Throwable error;
    private boolean done;

    @Override
    public void onSuccess(T t) {
        data = t;
        done = true;
    }

    @Override
    public void onException(BaseModel<?> model) {
        super.onException(model);
        exception = model;
        done = true;
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        error = e;
        done = true;
    }

    Answer<T> get() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !done; Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                fail("no answer from the stand-in server");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (error != null) {
            throw new AssertionError("request failed", error);
        }
        return this;
    }
}
