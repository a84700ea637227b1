package com.melsanor;

import android.util.Log;

import com.melsanor.comm_core.net.BaseModel;
import com.melsanor.comm_core.net.MVPModelCallbacks;

/**
 * Callbacks where only onSuccess must be written; failures are logged unless a subclass adds its
 * own handling.
 */
public abstract class SuccessCallbacks<T> implements MVPModelCallbacks<T> {

    @Override
    public void onError(Throwable e) {
        Log.e("SuccessCallbacks", "onError: " + e);
    }

    @Override
    public void onException(BaseModel<?> model) {
        Log.e("SuccessCallbacks", "onException: " + model);
    }
}
