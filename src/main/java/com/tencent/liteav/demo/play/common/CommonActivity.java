/*
 * Base activity for screens that load one data type T through a CommonPresenter. getDataNet asks
 * the presenter for data using the concrete subclass's class name. The results come back through
 * getDataSuccess or getDataFailed, which pass them to the empty onSuccess and onFailed hooks for
 * subclasses to override. A connectivity broadcast receiver is registered in initView and
 * unregistered in onDestroy. Network-change events delivered on the main thread update
 * mNetConnected and, when mCheckNetwork is true, call the netChange hook. reset keeps the paging
 * state that subclasses use for refresh and load-more.
 */
package com.tencent.liteav.demo.play.common;

import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.NetworkUtils;
import com.shangde.lepai.uilib.indicator.MagicIndicator;
import com.shangde.lepai.uilib.statusbar.StatusBarHelper;
import com.shangde.lepai.uilib.statusbar.StatusBarUtil;
import com.melsanor.comm_core.base.BaseViewImpl;
import com.melsanor.comm_core.base.ibase.IBaseView;
import com.melsanor.comm_core.base.mvp.MvpActivity;
import com.melsanor.comm_core.net.BaseModel;
import com.tencent.liteav.demo.play.R;
import com.tencent.liteav.demo.play.Receiver.NetworkConnectChangedReceiver;
import com.tencent.liteav.demo.play.bean.NetworkChangeEvent;
import com.tencent.liteav.demo.play.utils.RxBindingHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class CommonActivity<T> extends MvpActivity<CommonPresenter<T>> implements
        CommonContract.ICommonView<T>, BaseViewImpl.OnClickListener {

    /**
     * 是否需要监听网络
     */
    protected boolean mCheckNetwork = true;

    /**
     * 是否有网络连接
     */
    protected boolean mNetConnected;
    protected TextView mTvEmpty;
    protected View mEmptyView;


    public RelativeLayout vgBack;
    public TextView tvTitle;

    /**
     * reset(true) puts mNextPage back to 1, and reset(false) advances it. Example: starting from
     * 1, two load-more calls give 2 and then 3.
     */
    public boolean isRefresh = true;
    public int mNextPage = 1;


    //下一页加载更多
    public void reset(boolean isRefresh) {
        this.isRefresh = isRefresh;
        if (!isRefresh) {
            mNextPage++;
        } else {
            mNextPage = 1;
        }
    }

    /**
     * Non-null only after registerNetReceiver has run.
     */
    private NetworkConnectChangedReceiver mNetWorkChangReceiver;

    @Override
    public void findView(View rootView, Bundle savedInstanceSate) {
        // These shared views are filled here for subclasses whose layouts contain the matching
        // ids.
        magicIndicator = FBIA(R.id.magicindicator);
        mViewPager = FBIA(R.id.viewpager);
        mRecyclerView = FBIA(R.id.recycler_view);
        mSwipeRefreshLayout = FBIA(R.id.swipe_refresh_layout);
    }

    @Override
    public int getCreateViewLayoutId() {
        return getLayoutId();
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceSate) {
        registerNetReceiver();
    }


    protected abstract int getLayoutId();


    @Override
    public void initListener() {
        // The back view gets a click listener only if a subclass has assigned vgBack before
        // initListener runs.
        if (vgBack != null) {
            RxBindingHelper.setOnClickListener(vgBack, this);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initDataAfterView() {

    }

    @Override
    public void getDataSuccess(T data) {
        // Presenter callbacks are passed straight to the overridable hooks, which do nothing by
        // default.
        onSuccess(data);
    }

    @Override
    public void getDataFailed(BaseModel baseModel) {
        onFailed(baseModel);

    }

    public void onSuccess(T data) {
    }

    public void onFailed(BaseModel baseModel) {
    }

    @Override
    protected CommonPresenter<T> createPresenter(IBaseView baseView) {
        return new CommonPresenter<>(this);
    }

    public void getDataNet(Boolean byCacheEnable, Object... suffixKeys) {
        // Passes the concrete subclass's class name, the cache flag and the suffix keys to the
        // presenter. The reply comes back through getDataSuccess or getDataFailed.
        getPresenter().getDataFromNet(this.getClass().getName(), byCacheEnable, suffixKeys);
    }


    /**
     * 注册广播消息接收
     */
    protected void registerNetReceiver() {
        mNetWorkChangReceiver = new NetworkConnectChangedReceiver();
        IntentFilter filter = new IntentFilter();
        // The receiver listens only for the system connectivity-change broadcast.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetWorkChangReceiver, filter);
    }

    /**
     * 移除广播消息接收
     */
    protected void unRegisterNetReceiver() {
        // The null check skips unregistering when registerNetReceiver never ran, e.g. if the
        // activity is destroyed before initView.
        if (mNetWorkChangReceiver != null) {
            unregisterReceiver(mNetWorkChangReceiver);
        }
    }

    /**
     * 网络状态改变，子类如需处理，需重写此方法
     */
    public void netChange(boolean connect, NetworkUtils.NetworkType networkType) {
    }

    /**
     * 接收网络变化事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkChangeEvent(NetworkChangeEvent event) {
        // mNetConnected is updated on every event, even when mCheckNetwork is false; only the
        // netChange hook is gated.
        mNetConnected = event.isConnected();
        netStateChangedUI(event.isConnected(), event.getNetworkType());
    }

    private void netStateChangedUI(boolean isConnected, NetworkUtils.NetworkType networkType) {
        if (mCheckNetwork) {
            netChange(isConnected, networkType);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the receiver stays registered until the base teardown has
        // finished.
        unRegisterNetReceiver();
    }

    protected void hideBottomUIMenu() {
        // Puts the status bar into dark mode and sets its colour to black.
        StatusBarHelper.setStatusBarDarkMode(this);
        StatusBarUtil.setColor(this, Color.parseColor("#000000"));
    }

    //-----------------共用------------------//

    //列表
    public RecyclerView mRecyclerView;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public MagicIndicator magicIndicator;
    public ViewPager mViewPager;
}
