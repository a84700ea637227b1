/*
 * Robolectric tests of @-mentions in the student's class group, which each test reaches through
 * the message tab opened in open(). The first test types "@" to launch the member picker. It feeds
 * the picker's result back into the chat and sends the mention. It then logs in as another user to
 * check that this user's conversation carries an @-me mark. The second test preloads a mention
 * followed by fifteen newer messages. It then checks that the @ bar appears, and that tapping it
 * hides the bar and scrolls the list back to the mention.
 */
package com.melsanor.kan_dian.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.MainActivity;
import com.melsanor.kan_dian.R;
import com.tencent.imsdk.v2.IMHost;
import com.tencent.imsdk.v2.V2TIMGroupAtInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** I8: "@" in a group chat picks a member (not oneself) and mentions them; a mention of me shows the @ bar. */
@RunWith(RobolectricTestRunner.class)
public class I8MentionTest {
    private MainActivity main;

    @Before
    public void open() {
        // Opens the message tab for the STUDENT account and waits for the class group's name to
        // show.
        main = ChatRun.messageTab(ChatRun.STUDENT, "考研数学一期1班");
    }

    @After
    public void close() {
        ChatRun.close();
    }

    @Test
    public void pickedMemberIsMentioned() {
        ChatActivity chat = ChatRun.chat(main, R.id.mRvGroupList, "考研数学一期1班");
        AppRun.waitUntil(() -> AppRun.texts(chat).contains("今晚19:00直播线性代数"));
        // Typing a lone "@" with the cursor after it is what makes the chat start the member
        // picker.
        ChatRun.input(chat).setText("@");
        ChatRun.input(chat).setSelection(1);
        // ChatRun.started returns the Intent the chat just launched, which is reused below both to
        // open the picker and as the request passed back with its result.
        Intent pick = ChatRun.started(chat);
        SelectedGroupMemberActivity members = ChatRun.open(SelectedGroupMemberActivity.class, pick);
        ChatRun.waitText(members, "张晓明|");
        // 示例学员 is the logged-in student, and the picker must not offer oneself.
        assertFalse(AppRun.texts(members).contains("示例学员"));
        ChatRun.view(members.getWindow().getDecorView(), "张晓明").performClick();
        ShadowActivity picked = shadowOf(members);
        // The picker finishes with result code 3, and the chat only inserts the mention when it
        // gets that code back.
        assertEquals(3, picked.getResultCode());
        shadowOf(chat).receiveResult(pick, 3, picked.getResultIntent());
        // The picked name is inserted with a trailing space, so further typing starts a new word.
        assertEquals("@张晓明 ", ChatRun.input(chat).getText().toString());
        ChatRun.view(ChatRun.layout(chat).getInputLayout(), "发送").performClick();
        AppRun.waitUntil(() -> AppRun.texts(chat).contains("@张晓明 |"));

        // Logging in as 2003 switches the SDK's user. The check below only holds if 2003 is the
        // member picked above.
        V2TIMManager.getInstance().login("2003", "sig", null);
        AppRun.waitUntil(() -> "2003".equals(V2TIMManager.getInstance().getLoginUser()));
        assertEquals(V2TIMGroupAtInfo.V2TIM_AT_ME, ChatRun.conversation("g301").getGroupAtInfoList().get(0).getAtType());
    }

    @Test
    public void mentionOfMeShowsAtBar() {
        // Only this message passes 1001 as an extra argument, and it is the one that must be found
        // later by its "@示例学员" text.
        IMHost.receiveGroupMessage("t3001", "g301", V2TIMManager.getMessageManager().createTextMessage("@示例学员 请交作业"), "1001");
        // Fifteen newer messages push the mention out of view, so the bar's jump back to it is
        // actually tested.
        for (int i = 1; i <= 15; i++) {
            IMHost.receiveGroupMessage("t3001", "g301", V2TIMManager.getMessageManager().createTextMessage("第" + i + "题答案见讲义"));
        }
        ChatActivity chat = ChatRun.chat(main, R.id.mRvGroupList, "考研数学一期1班");
        View bar = ChatRun.layout(chat).getAtInfoLayout();
        AppRun.waitUntil(bar::isShown);
        assertTrue(AppRun.texts(chat).contains("[有人@我]|"));
        bar.performClick();
        AppRun.waitUntil(() -> !bar.isShown());
        MessageLayout list = ChatRun.layout(chat).getMessageLayout();
        // findFirstVisibleItemPosition returns -1 while nothing is laid out, hence the guard
        // before getItem.
        AppRun.waitUntil(() -> {
            int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
            return first >= 0 && ((MessageListAdapter) list.getAdapter()).getItem(first).getExtra().toString().startsWith("@示例学员");
        });
    }
}
