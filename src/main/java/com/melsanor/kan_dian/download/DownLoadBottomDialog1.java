/*
 * Shows a bottom sheet listing download entries and keeps each row in step with Aria download
 * events. newInstance puts the entries into the fragment arguments, and onCreate registers a
 * network-change receiver. onActivityCreated reads the entries back, registers with Aria and
 * attaches an OldDownLoadingAdapter; onDestroy undoes both registrations. Aria's events reach the
 * task handlers at the end of the class, which pass the task's entity to the adapter through
 * updateState, or through setProgress while running.
 */
package com.melsanor.kan_dian.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.core.common.AbsEntity;
import com.blankj.utilcode.util.ToastUtils;
import com.melsanor.comm_core.helper.BaseDialogHelper;
import com.melsanor.yun.kandian.R;

import java.util.ArrayList;
import java.util.List;

public class DownLoadBottomDialog1 extends BaseDialogHelper {
    List<AbsEntity> listData;
    OldDownLoadingAdapter mAdapter;

    public static DownLoadBottomDialog1 newInstance(List<AbsEntity> paramList) {
        Bundle localBundle = new Bundle();
        // The list must be an ArrayList at runtime, since it is cast to one to fit the Bundle; any
        // other List type throws ClassCastException here.
        localBundle.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) paramList);
        DownLoadBottomDialog1 downLoadBottomDialog = new DownLoadBottomDialog1();
        downLoadBottomDialog.setArguments(localBundle);
        return downLoadBottomDialog;
    }

    public DownLoadBottomDialog1() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listData = getArguments().getParcelableArrayList("data");
        // Registering routes Aria's task events for this object to the handlers below; onDestroy
        // undoes it.
        Aria.download(this).register();  //注册aria下载

        setGravity(Gravity.BOTTOM);
        setCanceledBack(true);
        setCanceledOnTouchOutside(true);
        setWidth(1);
        getView().findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RecyclerView recyclerView = getView().findViewById(R.id.rv_yhq_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Every task handler below uses mAdapter, which is only assigned here.
        recyclerView.setAdapter(mAdapter = new OldDownLoadingAdapter(getContext(), listData,this));
    }

    private NetWorkChangReceiver netWorkChangReceiver;
    /**
     * This guards the unregister in onDestroy, so unregisterReceiver only runs after onCreate has
     * registered the receiver.
     */
    private boolean isRegistered = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        netWorkChangReceiver = new NetWorkChangReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(netWorkChangReceiver, intentFilter);
        isRegistered = true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isRegistered) {
            getContext().unregisterReceiver(netWorkChangReceiver);
        }
        Aria.download(this).unRegister();
    }

    /**
     * 监听网络改变
     */
    public static class NetWorkChangReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver only logs and changes no dialog state. NETWORK_STATE_CHANGED_ACTION is
            // in the filter but matches neither branch, so those broadcasts do nothing.
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                Log.e("TAG", "wifiState:" + wifiState);
            }
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    // A network counts as up only when it is both CONNECTED and available. The
                    // "up" message is logged only for Wi-Fi or mobile, while every other case logs
                    // a "down" message.
                    if (NetworkInfo.State.CONNECTED == networkInfo.getState() && networkInfo.isAvailable()) {
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            Log.i("TAG", getConnectionType(networkInfo.getType()) + "连上");
                        }
                    } else {
                        Log.i("TAG", getConnectionType(networkInfo.getType()) + "断开");
                    }
                }
            }
        }

        /**
         * Maps mobile and Wi-Fi to a label; any other type gives an empty string, so the log line
         * is just the suffix.
         */
        private String getConnectionType(int type) {
            String connType = "";
            if (type == ConnectivityManager.TYPE_MOBILE) {
                connType = "3G网络数据";
            } else if (type == ConnectivityManager.TYPE_WIFI) {
                connType = "WIFI网络";
            }
            return connType;
        }
    }


    void onPre(DownloadTask task) {
        mAdapter.updateState(task.getEntity());
    }

    void onWait(DownloadTask task) {
        mAdapter.updateState(task.getEntity());
    }

    void taskStart(DownloadTask task) {
        mAdapter.updateState(task.getEntity());
    }

    void taskResume(DownloadTask task) {
        mAdapter.updateState(task.getEntity());
    }

    void taskStop(DownloadTask task) {
        mAdapter.updateState(task.getEntity());
    }

    void taskCancel(DownloadTask task) {
        mAdapter.updateState(task.getEntity());
    }

    /**
     * Any exception from the adapter update is caught and dropped, so a failure event never throws
     * back into Aria.
     */
    void taskFail(DownloadTask task) {
        try {
            mAdapter.updateState(task.getEntity());
        } catch (Exception e) {

        }
    }

    void taskComplete(DownloadTask task) {
        // Shows a toast naming where the file was saved, then refreshes the row.
        ToastUtils.showShort("已下载至个人中心-我的文件");
        mAdapter.updateState(task.getEntity());
    }

    void taskRunning(DownloadTask task) {
        // Running events carry progress, so they go to setProgress rather than updateState.
        mAdapter.setProgress(task.getEntity());
    }

    @Override
    public int getLayoutId() {
        return com.melsanor.kan_dian.R.layout.dialog_download_bottom;
    }
}
