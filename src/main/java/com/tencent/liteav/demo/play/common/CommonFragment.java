/*
 * Gives live-class panel fragments one fixed set-up order. The context is kept at attach and the
 * layout from getLayoutId is inflated. findView, initView and initListener then run in turn, and
 * the fragment stays registered on the default EventBus until its view is destroyed.
 */
package com.tencent.liteav.demo.play.common;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melsanor.comm_core.base.BaseViewImpl;
import com.tencent.liteav.demo.play.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Base fragment of the live-class panels: inflates getLayoutId(), then runs findView, initView and
 * initListener, and receives EventBus events while its view exists.
 */
public abstract class CommonFragment<T> extends Fragment implements BaseViewImpl.OnClickListener {
    protected Context mContext;
    protected View mRootView;
    public RecyclerView mRecyclerView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment manager. mRootView is the view
        // that FBIF searches.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findView runs first so initView and initListener can use the bound views. Registering
        // last means no event arrives before they are set up.
        findView(view, savedInstanceState);
        initView(view, savedInstanceState);
        initListener();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view goes keeps events away from a fragment with no view. A
        // recreated view registers again, so the calls stay paired. EventBus refuses to register a
        // class with no @Subscribe method, so each subclass needs at least one.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public abstract int getLayoutId();

    public void findView(View rootView, Bundle savedInstanceState) {
        // This default binding gives null when the layout has no recycler_view.
        mRecyclerView = FBIF(R.id.recycler_view);
    }

    public abstract void initView(View rootView, Bundle savedInstanceState);

    public void initListener() {
    }

    @Override
    public void onClick(View v) {
    }

    public void onSuccess(T result) {
    }

    protected <V extends View> V FBIF(@IdRes int id) {
        return mRootView.findViewById(id);
    }
}
