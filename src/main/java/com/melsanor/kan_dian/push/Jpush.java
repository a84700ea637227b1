/*
 * Sets up JPush push messaging and stores the device's registration id. initJpush creates the
 * notification channel before it initialises the SDK and requests notification permission. attach
 * saves an id to preferences and then re-initialises the logged-in user.
 */
package com.melsanor.kan_dian.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.melsanor.helper.LoginInOutHelper;

public class Jpush {

    public static void initJpush(Context context) {
        createNotificationChannel(context);
        JPushInterface.setDebugMode(false); // 关闭调试日志
        JPushInterface.init(context);     // 初始化 JPush
        JPushInterface.requestPermission(context);    // 请求全部通知权限
    }

    private static void createNotificationChannel(Context context) {
        // Notification channels exist only from API 26, so older versions skip this. The same text
        // serves as both the channel id and its visible name, at high importance.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("通知提醒", "通知提醒", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
    }

    public static String getRegistrationID(){
        return JPushInterface.getRegistrationID(Utils.getApp());
    }

    public static void attach(String registrationId){
        // Saved under the key "registrationid" before initUser runs.
        SPUtils.getInstance().put("registrationid",registrationId);
        LoginInOutHelper.INSTANCE.initUser();
    }
}
