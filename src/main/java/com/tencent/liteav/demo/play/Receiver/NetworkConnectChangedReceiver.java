/*
 * Turns each broadcast it receives into an EventBus NetworkChangeEvent. It ignores the intent's
 * contents and reads the connection state and network type from NetworkUtils at the moment the
 * broadcast arrives.
 */
package com.tencent.liteav.demo.play.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.NetworkUtils;
import com.tencent.liteav.demo.play.bean.NetworkChangeEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts a NetworkChangeEvent for every connectivity broadcast.
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().post(new NetworkChangeEvent(NetworkUtils.isConnected(), NetworkUtils.getNetworkType()));
    }
}
