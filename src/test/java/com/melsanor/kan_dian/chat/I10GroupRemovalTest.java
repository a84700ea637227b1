/*
 * Checks that after the group member listener is started, the class-group list of the message tab
 * drops a group at once, both when the student is kicked from it and when it is dismissed. A local
 * broadcast receiver records each group notice as its method and group id, so the test can also
 * check what was broadcast. The student's main screen comes from ChatRun.messageTab, and close
 * tears it down after the test.
 */
package com.melsanor.kan_dian.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.MainActivity;
import com.tencent.imsdk.v2.IMHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** I10 (unreached): with the group listener started, a kick or a dismissed group leaves the class-group tab at once. */
@RunWith(RobolectricTestRunner.class)
public class I10GroupRemovalTest {
    @After
    public void close() {
        // Destroying the screens stops their polling, so it cannot run on into the next test.
        ChatRun.close();
    }

    @Test
    public void kickedAndDismissedGroupsLeaveTheList() {
        MainActivity main = ChatRun.messageTab(ChatRun.STUDENT, "考研英语一期2班");
        Context app = RuntimeEnvironment.getApplication();
        // The listener is started by hand on the application context before any group event is
        // fired.
        ImKitAddListener.Companion.initGroupMemberListener(app);
        List<String> told = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast is stored as "method groupId", so the last assertion checks both
                // parts in one string.
                told.add(intent.getStringExtra("method") + " " + intent.getStringExtra("groupId"));
            }
        }, new IntentFilter("V2TIMGroupNotify"));

        // Kicking member 1001 from g301 has to remove only that group's row; the row of the other
        // group stays.
        IMHost.kickGroupMember("g301", "t3001", "1001");
        AppRun.waitUntil(() -> !AppRun.texts(main).contains("考研数学一期1班"));
        assertTrue(AppRun.texts(main).contains("考研英语一期2班|"));

        IMHost.dismissGroup("g302", "t3001");
        AppRun.waitUntil(() -> !AppRun.texts(main).contains("考研英语一期2班"));
        // Only the dismissal shows up in told; the kick put nothing there, so the list has exactly
        // one entry.
        assertEquals("[V2TIMGroupNotify_onGroupDismissed g302]", told.toString());
    }
}
