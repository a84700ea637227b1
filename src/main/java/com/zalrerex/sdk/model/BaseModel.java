/*
 * Base for request models: keeps the in-flight request so release() can dispose it.
 */
package com.zalrerex.sdk.model;

import com.zalrerex.sdk.http.RequestDisposable;

public class BaseModel {
    protected RequestDisposable request;

    public void release() {
        if (this.request != null) this.request.dispose();
        this.request = null;
    }
}
