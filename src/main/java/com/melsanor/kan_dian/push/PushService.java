/*
 * Subclasses the JPush common service; attachBaseContext only calls super.
 */
package com.melsanor.kan_dian.push;

import android.content.Context;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
