/*
 * Routes a view's clicks through RxView with throttleFirst. The first click passes and any within
 * the next second are dropped; for example, clicks at 0 s, 0.4 s and 1.2 s reach the listener at 0
 * s and 1.2 s.
 */
package com.tencent.liteav.demo.play.utils;

import android.view.View;

import com.jakewharton.rxbinding2.view.RxView;
import com.melsanor.comm_core.base.BaseViewImpl;

import java.util.concurrent.TimeUnit;

/**
 * Click binding that lets one click through per second.
 */
public class RxBindingHelper {

    public static void setOnClickListener(View view, BaseViewImpl.OnClickListener listener) {
        RxView.clicks(view).throttleFirst(1, TimeUnit.SECONDS).subscribe(o -> listener.onClick(view));
    }
}
