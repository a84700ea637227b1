/*
 * Tests the message tab. For the student, it logs into the IM as user 1001, shows the student's
 * three tabs and lights the tab's unread dot. For staff, reading the only unread chat clears both
 * the dot and the row's count. The dot and the row are found by walking the main screen's views.
 * Both checks on the read chat go through ChatRun.nextPoll, because the tab only refreshes when it
 * polls.
 */
package com.melsanor.kan_dian.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.MainActivity;
import com.melsanor.kan_dian.R;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** I1: the message tab fetches the IM login, logs into the IM and shows the role's tabs; unread lights the tab's dot. */
@RunWith(RobolectricTestRunner.class)
public class I1MessageHubTest {
    /**
     * Stops the main screen's polling and destroys the opened chats.
     */
    @After
    public void close() {
        ChatRun.close();
    }

    @Test
    public void studentLogsIntoImAndSeesGroups() {
        MainActivity main = ChatRun.messageTab(ChatRun.STUDENT, "考研数学一期1班");
        String texts = AppRun.texts(main);
        // These tab captions are the ones a student gets; staff get a different set.
        assertTrue(texts, texts.contains("班主任|班级群|公告|"));
        // The IM user must be the student's IM id, which proves the tab logged in with the fetched
        // login.
        assertEquals("1001", V2TIMManager.getInstance().getLoginUser());
        // The seed data holds unread messages for the student, so the dot is visible as soon as
        // the tab shows.
        assertEquals(View.VISIBLE, dot(main).getVisibility());
    }

    @Test
    public void readingTheLastUnreadChatClearsTheDotAtTheNextPoll() {
        // Waiting for the row with its unread count of 1 ensures the dot was measured while unread
        // remained.
        MainActivity main = ChatRun.messageTab(ChatRun.STAFF, "张晓明|王老师，第三讲的讲义在哪里下载？|1|");
        assertEquals(View.VISIBLE, dot(main).getVisibility());
        ChatActivity chat = ChatRun.chat(main, R.id.mRvLastMessage, "张晓明");
        // Opening the chat and seeing its message is what marks the conversation as read.
        ChatRun.waitText(chat, "王老师，第三讲的讲义在哪里下载？|");
        // the dot and the list are refreshed by two requests of the same poll
        ChatRun.nextPoll(() -> dot(main).getVisibility() == View.GONE && row(main).equals("张晓明|王老师，第三讲的讲义在哪里下载？|"));
    }

    /**
     * Collects the texts of the row for one student; the test compares them for equality, so a
     * leftover unread count makes them differ.
     */
    private static String row(MainActivity main) {
        StringBuilder row = new StringBuilder();
        AppRun.texts(ChatRun.row(main.findViewById(R.id.mRvLastMessage), "张晓明"), row);
        return row.toString();
    }

    private static View dot(MainActivity main) {
        ViewGroup bar = main.findViewById(R.id.main_cnb);
        // The bar's second child holds the tab buttons, and child 3 is the message tab (the one
        // messageTab taps); the view tagged hint inside it is the dot.
        return ((ViewGroup) bar.getChildAt(1)).getChildAt(3).findViewWithTag("hint");
    }
}
