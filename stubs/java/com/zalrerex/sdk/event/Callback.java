package com.zalrerex.sdk.event;

/** Stand-in for the vendor live SDK's result callback. */
public interface Callback<T> {
    void success(T t);

    void failed(String error);
}
