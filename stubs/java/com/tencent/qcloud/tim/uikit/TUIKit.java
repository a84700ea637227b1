/** Stand-in for TUIKit's entry (not served here): keeps the app context and configs, inits the IM and relays offline events to IMEventListeners. */
package com.tencent.qcloud.tim.uikit;

import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TUIKit {
    private static Context sAppContext;
    private static TUIKitConfigs sConfigs = new TUIKitConfigs();
    private static final List<IMEventListener> sIMEventListeners = new CopyOnWriteArrayList<>();

    public static void init(Context context, int sdkAppID, TUIKitConfigs configs) {
        sAppContext = context.getApplicationContext();
        sConfigs = configs;
        V2TIMManager.getInstance().initSDK(context, sdkAppID, configs.getSdkConfig(), new V2TIMSDKListener() {
            @Override
            public void onKickedOffline() {
                for (IMEventListener l : sIMEventListeners) l.onForceOffline();
            }

            @Override
            public void onUserSigExpired() {
                for (IMEventListener l : sIMEventListeners) l.onUserSigExpired();
            }
        });
        V2TIMManager.getConversationManager().setConversationListener(ConversationManagerKit.getInstance());
    }

    /** The context given to init, else the application. */
    public static Context getAppContext() {
        // Before init this stub falls back to the application from Utils.getApp(), where TUIKit's
        // getAppContext only returns the context saved by init.
        return sAppContext != null ? sAppContext : Utils.getApp();
    }

    public static TUIKitConfigs getConfigs() {
        return sConfigs;
    }

    public static void addIMEventListener(IMEventListener listener) {
        if (!sIMEventListeners.contains(listener)) sIMEventListeners.add(listener);
    }
}
