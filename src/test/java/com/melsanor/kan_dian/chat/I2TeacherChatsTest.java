/*
 * Checks the student's head-teacher tab. Each teacher row shows a name, a signature and an unread
 * count of 1. Tapping a row starts ChatActivity with the chat info id, the role and the unread
 * count passed as extras. The started intent is inspected rather than opened as a screen.
 */
package com.melsanor.kan_dian.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.MainActivity;
import com.melsanor.kan_dian.R;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** I2: the student's head-teacher tab lists the teachers who wrote (name, signature, unread); a tap opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class I2TeacherChatsTest {
    @After
    public void close() {
        ChatRun.close();
    }

    @Test
    public void teacherRowOpensChat() {
        MainActivity main = ChatRun.messageTab(ChatRun.STUDENT, "考研数学一期1班");
        main.findViewById(R.id.mRbTeacherList).performClick();
        // The teacher list loads on its own after the tab is tapped, so the test waits for a row
        // before reading the texts.
        AppRun.waitUntil(() -> AppRun.texts(main).contains("王老师|"));
        String texts = AppRun.texts(main);
        // Each expected string is a full row: name, signature, then unread count.
        assertTrue(texts, texts.contains("王老师|考研数学全程班 班主任|1|"));
        assertTrue(texts, texts.contains("李老师|考研数学全程班 答疑老师|1|"));

        ChatRun.row(main.findViewById(R.id.mRvTeacherList), "王老师").performClick();
        Intent chat = ChatRun.started(main);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat info carries t3001, the head teacher's account, which is also the conversation
        // the chat tests use.
        assertEquals("t3001", ((ChatInfo) chat.getSerializableExtra("chatInfo")).getId());
        // The extras default to 0 here, so an intent missing UserRole or unReadCount would fail
        // these checks.
        assertEquals(1, chat.getIntExtra("UserRole", 0));
        assertEquals(1, chat.getIntExtra("unReadCount", 0));
    }
}
