/*
 * Turns view clicks and text edits into RxJava streams. The click helpers return the Disposable,
 * which stops listening when disposed.
 */
package com.melsanor.comm_core.utils.rx;

import android.view.View;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.melsanor.comm_core.base.BaseViewImpl;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/** Clicks (a second click within 500 ms is dropped) and text changes through RxBinding. */
public class RxBindingUtils {
    private static final long CLICK_WINDOW_MS = 500;

    public static Disposable setViewClicks(View view, Consumer<Object> consumer) {
        // throttleFirst drops every click in the 500 ms after one it passes: taps at 0, 300 and
        // 600 ms deliver 0 and 600.
        return RxView.clicks(view).throttleFirst(CLICK_WINDOW_MS, TimeUnit.MILLISECONDS).subscribe(consumer);
    }

    public static Disposable setOnClickListener(View view, BaseViewImpl.OnClickListener listener) {
        return setViewClicks(view, o -> listener.onClick(view));
    }

    /**
     * RxBinding's text-change stream emits the current text as soon as it is subscribed, then each
     * change.
     */
    public static Observable<CharSequence> textChanges(TextView view) {
        return RxTextView.textChanges(view);
    }
}
