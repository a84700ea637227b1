/*
 * A Fragment base that inflates getCreateViewLayoutId in onCreateView and then, in onViewCreated,
 * calls findView, initView, initListener and initDataAfterView in that order. onCreate registers
 * the fragment with EventBusHelper and runs initDataBeforeView before any view exists. onDestroy
 * emits ON_DESTROY, disposes added disposables and unregisters. The loading dialog and
 * startActivity helpers work on the host activity.
 */
package com.melsanor.kan_dian.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.ToastUtils;
import com.melsanor.comm_core.helper.EventBusHelper;
import com.melsanor.comm_core.utils.CommonUtils;
import com.melsanor.comm_core.utils.rx.RxBindingUtils;
import com.melsanor.comm_core.weight.ViewLoading;
import com.melsanor.kan_dian.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

/**
 * The app's fragment base: inflates getCreateViewLayoutId and runs the same hooks as the screens,
 * with the inflated root as inflateView; requests stop on ON_DESTROY.
 */
public abstract class TFragment extends Fragment implements View.OnClickListener {
    /**
     * Only ON_DESTROY is ever sent through it.
     */
    private final PublishSubject<Lifecycle.Event> lifecycleSubject = PublishSubject.create();
    protected final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so registration spans the whole fragment, not
        // just its view.
        EventBusHelper.register(this);
        // Runs before onCreateView, so it must not touch views.
        initDataBeforeView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getCreateViewLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view and saved state are passed straight through as inflateView and
        // savedInstanceState.
        findView(view, savedInstanceState);
        initView(view, savedInstanceState);
        initListener();
        initDataAfterView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(Lifecycle.Event.ON_DESTROY);
        // Disposables live until the fragment itself is destroyed, which can be after its view is
        // gone.
        mCompositeDisposable.clear();
        EventBusHelper.unregister(this);
        super.onDestroy();
    }

    public void initDataBeforeView() {
    }

    public abstract int getCreateViewLayoutId();

    public abstract void findView(View inflateView, Bundle savedInstanceState);

    public abstract void initView(View inflateView, Bundle savedInstanceState);

    public abstract void initListener();

    public abstract void initDataAfterView();

    public PublishSubject<Lifecycle.Event> getLifecycleSubject() {
        return lifecycleSubject;
    }

    public void addDisposable(Disposable disposable) {
        mCompositeDisposable.add(disposable);
    }

    /** Clicks through RxBindingUtils; the subscription dies with the fragment. */
    public void setOnClick(View view, Consumer<Object> onClick) {
        addDisposable(RxBindingUtils.setViewClicks(view, onClick));
    }

    public void showProgressDialog() {
        // getActivity is null once the fragment is detached, and ViewLoading.show then does
        // nothing.
        ViewLoading.show(getActivity());
    }

    public void hideProgressDialog() {
        // Uses the same activity key as show, so the dialog shown for this host is the one closed.
        ViewLoading.dismiss(getActivity());
    }

    public void startActivity(Class<?> cls) {
        // Uses the host activity as the Intent's context.
        startActivity(new Intent(getActivity(), cls));
    }

    /** needNet: the screen lives on the network, so without one it stays closed. */
    public void startActivity(Class<?> cls, boolean needNet) {
        // Without a network, a short toast is shown and nothing starts.
        if (needNet && !CommonUtils.hasNetWorkConection()) {
            ToastUtils.showShort(R.string.str_no_net_prompts);
            return;
        }
        startActivity(cls);
    }
}
