/*
 * A Robolectric test that gives consent and then checks what the JPush setup left behind: a
 * notification channel with id 通知提醒 at high importance, and PushService registered as the app's
 * handler for the JPush service action. Finally it creates the service.
 */
package com.melsanor.kan_dian.push;

import static org.junit.Assert.assertEquals;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.melsanor.kan_dian.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** P1: consent starts JPush with its notification channel; PushService is the app's JPush service. */
@RunWith(RobolectricTestRunner.class)
public class P1PushTest {
    @Test
    public void consentStartsPushWithItsChannelAndService() {
        // The channel and push setup are checked only after consent.
        AppRun.consent();
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // getNotificationChannel returns null if the channel was never made, so this line fails on
        // a missing channel too.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("通知提醒").getImportance());

        // Restricted to the app's own package, so only a service the app declares can match.
        Intent jpush = new Intent("cn.jiguang.user.service.action").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo service = RuntimeEnvironment.getApplication().getPackageManager().resolveService(jpush, 0);
        assertEquals(PushService.class.getName(), service.serviceInfo.name);
        // Creating the service checks that it starts up without throwing.
        Robolectric.setupService(PushService.class);
    }
}
