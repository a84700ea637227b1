/*
 * Checks the student's class-group tab. Each joined group is listed with its last message and an
 * unread count of 1. Tapping the first group's row starts a chat intent whose chat info has group
 * type 2, id g301 and the unread count. After the main thread goes idle, the same row must have
 * lost its unread count.
 */
package com.melsanor.kan_dian.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.MainActivity;
import com.melsanor.kan_dian.R;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** I3: the student's class-group tab lists the joined groups with last message and unread; a tap opens the group chat. */
@RunWith(RobolectricTestRunner.class)
public class I3GroupChatsTest {
    @After
    public void close() {
        ChatRun.close();
    }

    @Test
    public void groupRowOpensGroupChat() {
        MainActivity main = ChatRun.messageTab(ChatRun.STUDENT, "考研数学一期1班");
        // The list is captured once, and the row is searched again later because the adapter may
        // rebind its children.
        RecyclerView list = main.findViewById(R.id.mRvGroupList);
        String texts = AppRun.texts(main);
        assertTrue(texts, texts.contains("考研数学一期1班|今晚19:00直播线性代数，请准时参加。|1|"));
        assertTrue(texts, texts.contains("考研英语一期2班|本周英语作文请周日前提交。|1|"));

        View row = ChatRun.row(list, "考研数学一期1班");
        row.performClick();
        Intent chat = ChatRun.started(main);
        ChatInfo info = (ChatInfo) chat.getSerializableExtra("chatInfo");
        // Type 2 is the group chat type, as opposed to the one-to-one chats of the teacher tab.
        assertEquals(2, info.getType());
        assertEquals("g301", info.getId());
        assertEquals(1, chat.getIntExtra("unReadCount", 0));
        // Lets the work queued by the tap finish, so that the list has been refreshed before the
        // row is read again.
        AppRun.idle();
        StringBuilder shown = new StringBuilder();
        AppRun.texts(ChatRun.row(list, "考研数学一期1班"), shown);
        // "|1|" was the unread count in the row's texts; its absence shows the count was cleared.
        assertFalse(shown.toString(), shown.toString().contains("|1|"));
    }
}
