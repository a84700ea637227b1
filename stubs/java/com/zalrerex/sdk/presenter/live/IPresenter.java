package com.zalrerex.sdk.presenter.live;

/** Stand-in for the vendor live SDK's presenter contract. */
public interface IPresenter {
    void destroy();
}
