/*
 * Covers the service chat screen that MessageActivity.Companion.start opens for account t3001. In
 * the first test the IM is logged in through the message tab, so the screen loads the chat
 * history. Text typed and sent there appears on screen and also becomes the conversation's last
 * message in the IM. In the second test the IM is reset and never logged in, and the screen is
 * opened straight from the application's recorded start; it must then show no input field at all.
 */
package com.melsanor.kan_dian.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.MainActivity;
import com.melsanor.kan_dian.ui.im.MessageActivity;
import com.tencent.imsdk.v2.IMHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** I11 (unreached): the service chat screen shows the chat with the given account once the IM is logged in. */
@RunWith(RobolectricTestRunner.class)
public class I11ServiceChatTest {
    @After
    public void close() {
        // Destroys the main screen and every screen that ChatRun.open created.
        ChatRun.close();
    }

    @Test
    public void serviceChatShowsAndSends() {
        MainActivity main = ChatRun.messageTab(ChatRun.STUDENT, "考研数学一期1班");
        // start is called without an activity; ChatRun.started picks up the intent it produced,
        // and ChatRun.open then builds the screen as the system would.
        MessageActivity.Companion.start("t3001");
        MessageActivity service = ChatRun.open(MessageActivity.class, ChatRun.started(main));
        AppRun.waitUntil(() -> AppRun.texts(service).contains("欢迎加入考研数学全程班"));
        ChatRun.edit(service.getWindow().getDecorView()).setText("请问课程怎么续费？");
        ChatRun.view(service.getWindow().getDecorView(), "发送").performClick();
        AppRun.waitUntil(() -> AppRun.texts(service).contains("请问课程怎么续费？|"));
        // Checks the IM side as well: the sent text is the last message of the t3001 conversation,
        // not just text on screen.
        assertEquals("请问课程怎么续费？", ChatRun.conversation("t3001").getLastMessage().getTextElem().getText());
    }

    @Test
    public void loggedOutShowsNoChat() {
        AppRun.consent();
        AppRun.student();
        // The reset comes after the student login and no message tab is opened, so the IM stays
        // logged out.
        IMHost.reset();
        MessageActivity.Companion.start("t3001");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MessageActivity service = ChatRun.open(MessageActivity.class, intent);
        // A null from edit means there is no EditText anywhere under the decor view, so no chat
        // input was built.
        assertNull(ChatRun.edit(service.getWindow().getDecorView()));
    }
}
