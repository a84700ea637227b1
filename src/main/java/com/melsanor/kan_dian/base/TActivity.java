/*
 * Extends DActivity with lifecycle events, disposable bookkeeping, a loading dialog and status bar
 * setup. onCreate styles the status bar before the base onCreate and then emits ON_CREATE.
 * onDestroy emits ON_DESTROY, disposes everything added through addDisposable or setOnClick, and
 * dismisses any loading dialog. The startActivity overloads add an optional network check.
 */
package com.melsanor.kan_dian.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.ToastUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.melsanor.comm_core.base.DActivity;
import com.melsanor.comm_core.utils.CommonUtils;
import com.melsanor.comm_core.utils.rx.RxBindingUtils;
import com.melsanor.comm_core.weight.ViewLoading;
import com.melsanor.kan_dian.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

/**
 * The app's screen base: every request is given the lifecycle subject and stops on ON_DESTROY, the
 * disposables die with the screen, and the status bar is handled unless a screen turns it off
 * before onCreate.
 */
public abstract class TActivity extends DActivity {
    /**
     * PublishSubject replays nothing, so a subscriber sees only the events sent after it
     * subscribes.
     */
    private final PublishSubject<Lifecycle.Event> lifecycleSubject = PublishSubject.create();
    protected final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private boolean immersionBarEnabled = true;
    protected ImmersionBar mImmersionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is read only here, so setImmersionBarEnabled(false) works only if called before
        // onCreate, for example in a subclass constructor.
        if (immersionBarEnabled) {
            mImmersionBar = ImmersionBar.with(this);
            // White status bar, dark icons and text, and content kept clear of the system bars.
            mImmersionBar.statusBarColor(R.color.white).statusBarDarkFont(true).fitsSystemWindows(true).init();
        }
        super.onCreate(savedInstanceState);
        // Sent after super.onCreate returns, so anything that subscribes during it also receives
        // ON_CREATE.
        lifecycleSubject.onNext(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onDestroy() {
        // ON_DESTROY goes out before the disposables are cleared.
        lifecycleSubject.onNext(Lifecycle.Event.ON_DESTROY);
        // clear disposes the contents but leaves the container usable.
        mCompositeDisposable.clear();
        ViewLoading.dismiss(this);
        super.onDestroy();
    }

    public PublishSubject<Lifecycle.Event> getLifecycleSubject() {
        return lifecycleSubject;
    }

    public void addDisposable(Disposable disposable) {
        mCompositeDisposable.add(disposable);
    }

    /** Clicks through RxBindingUtils; the subscription dies with the screen. */
    public void setOnClick(View view, Consumer<Object> onClick) {
        addDisposable(RxBindingUtils.setViewClicks(view, onClick));
    }

    public void showProgressDialog() {
        ViewLoading.show(this);
    }

    public void hideProgressDialog() {
        ViewLoading.dismiss(this);
    }

    public void setImmersionBarEnabled(boolean enabled) {
        immersionBarEnabled = enabled;
    }

    public void setIsImmersionBarEnabled() {
        immersionBarEnabled = true;
        // Creates the ImmersionBar without calling init, so nothing is applied until the caller
        // configures it and calls init.
        if (mImmersionBar == null) {
            mImmersionBar = ImmersionBar.with(this);
        }
    }

    public ImmersionBar getMImmersionBar() {
        return mImmersionBar;
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /** needNet: the screen lives on the network, so without one it stays closed. */
    public void startActivity(Class<?> cls, boolean needNet) {
        startActivity(new Intent(this, cls), needNet);
    }

    public void startActivity(Intent intent, boolean needNet) {
        // Without a network, a short toast is shown and nothing starts.
        if (needNet && !CommonUtils.hasNetWorkConection()) {
            ToastUtils.showShort(R.string.str_no_net_prompts);
            return;
        }
        startActivity(intent);
    }
}
