/*
 * Robolectric tests for the head teacher's one-to-one chat, opened by ChatRun.headTeacherChat
 * before each test and closed by ChatRun.close after it. One test waits for the teacher's greeting
 * with its clickable questions, taps one, and checks that it became the conversation's last sent
 * text. The other test pushes an image command message into the chat and taps the image. It then
 * checks the Intent sent to PhoneFullViewActivity and opens that screen.
 */
package com.melsanor.kan_dian.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.R;
import com.tencent.imsdk.v2.IMHost;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageContentHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** I7: opening a teacher's chat brings the teacher's auto-answer; a question tapped is sent; an image answer opens full view. */
@RunWith(RobolectricTestRunner.class)
public class I7AutoAnswerTest {
    /**
     * Set anew by open() before each test, so each test starts from a freshly opened chat.
     */
    private ChatActivity chat;

    @Before
    public void open() {
        chat = ChatRun.headTeacherChat();
    }

    @After
    public void close() {
        ChatRun.close();
    }

    @Test
    public void tappedQuestionIsSent() {
        // The expected strings end each visible text with "|", so this matches the greeting and
        // both question links as separate texts in that order.
        AppRun.waitUntil(() -> AppRun.texts(chat).contains("同学你好，我是班主任王老师，留言后我会尽快回复。常见问题可以直接点击：|讲义在哪里下载？|直播回放在哪里看？|"));
        ChatRun.view(chat.getWindow().getDecorView(), "直播回放在哪里看？").performClick();
        // The question appears as the user's own message, marked 未读 before it.
        AppRun.waitUntil(() -> AppRun.texts(chat).contains("未读|直播回放在哪里看？|"));
        // Reads back from the conversation for user id t3001 rather than the screen, proving the
        // tap actually sent the text.
        assertEquals("直播回放在哪里看？", ChatRun.conversation("t3001").getLastMessage().getTextElem().getText());
    }

    @Test
    public void imageAnswerOpensFullView() {
        // A custom message whose JSON cmd IMAGE makes the chat draw its content as an image.
        String image = "{\"cmd\":\"IMAGE\",\"content\":\"http://127.0.0.1/h5/poster.png\"}";
        // Delivered as if sent from t3001 to user 1001, so the message arrives in the chat that is
        // already open.
        IMHost.receiveC2CMessage("t3001", "1001", V2TIMManager.getMessageManager().createCustomMessage(image.getBytes(StandardCharsets.UTF_8)));
        RecyclerView list = ChatRun.layout(chat).getMessageLayout();
        // The image lands as the third item, so its holder is at adapter position 2.
        AppRun.waitUntil(() -> list.getAdapter().getItemCount() == 3);
        // findViewHolderForAdapterPosition returns null for a position not yet laid out, so the
        // pending layout runs first.
        AppRun.idle();
        ViewGroup frame = ((MessageContentHolder) list.findViewHolderForAdapterPosition(2)).msgContentFrame;
        // The first child of the content frame is the image view whose click opens the full view.
        frame.getChildAt(0).performClick();
        Intent full = ChatRun.started(chat);
        assertEquals("http://127.0.0.1/h5/poster.png", full.getStringExtra(PhoneFullViewActivity.UrlPath));
        PhoneFullViewActivity view = ChatRun.open(PhoneFullViewActivity.class, full);
        // The full view opened from a chat image keeps its download action hidden.
        assertFalse(view.findViewById(R.id.mTvDownLoad).isShown());
    }
}
