package com.zalrerex.sdk.http;

import org.json.JSONObject;

/** Stand-in for the vendor live SDK's callback of a JSON request. */
public interface RequestCallback {
    void onFail(int code, String errorMessage);

    void onSuccess(JSONObject data);
}
