/*
 * Checks the staff side of the message tab and the rule that only staff get the address book. The
 * staff test walks recent chats, then class groups, then the address book. On the address book it
 * runs an empty search and a search by one character, and each row tapped must start a chat with
 * the right id and role 3. The student test calls the address book request straight through
 * RequestModel and expects the permission error text. assertChat holds the common intent checks.
 */
package com.melsanor.kan_dian.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.MainActivity;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.api.RequestModel;
import com.melsanor.kan_dian.entity.AddressBookListEntity;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.subjects.PublishSubject;

/** I5: staff get recent chats, their class groups and the address book of their students (search too); rows open chats. */
@RunWith(RobolectricTestRunner.class)
public class I5StaffPagesTest {
    /**
     * The staff main screen, kept in a field so that each step of the walk reuses it.
     */
    private MainActivity main;

    @After
    public void close() {
        ChatRun.close();
    }

    @Test
    public void staffPagesOpenChats() {
        main = ChatRun.messageTab(ChatRun.STAFF, "张晓明|");
        String texts = AppRun.texts(main);
        // The staff tab captions; they replace the student's set checked in I1MessageHubTest.
        assertTrue(texts, texts.contains("消息|班级群|通讯录|"));
        assertTrue(texts, texts.contains("张晓明|王老师，第三讲的讲义在哪里下载？|1|"));
        ChatRun.row(main.findViewById(R.id.mRvLastMessage), "张晓明").performClick();
        // Staff chats carry role 3, and a direct chat with a student carries that student's id.
        assertChat(ChatRun.started(main), "2003", 3);

        main.findViewById(R.id.mRbGroupList).performClick();
        AppRun.waitUntil(() -> AppRun.texts(main).contains("考研英语一期2班|"));
        ChatRun.row(main.findViewById(R.id.mRvJoinGroupList), "考研数学一期1班").performClick();
        assertChat(ChatRun.started(main), "g301", 3);

        // For staff, the third radio button shows the address book, whose rows include the
        // student's remark.
        main.findViewById(R.id.mRbNotice).performClick();
        AppRun.waitUntil(() -> AppRun.texts(main).contains("张晓明|备注：数学基础较弱，多关注|"));
        ChatRun.row(main.findViewById(R.id.mRvAddressBook), "李雨桐").performClick();
        assertChat(ChatRun.started(main), "2004", 3);

        EditText search = main.findViewById(R.id.mTvEnterSearchAct);
        // The search field is empty at this point.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.idle();
        // An empty search only cancels, so the result list is never inflated and findViewById
        // returns null.
        assertNull(main.findViewById(R.id.mRvSearchResult)); // an empty search only cancels
        search.setText("陈");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The result list is inflated on the first real search, so the wait checks that it exists,
        // that it is shown and that the name has arrived.
        AppRun.waitUntil(() -> main.findViewById(R.id.mRvSearchResult) != null && main.findViewById(R.id.mRvSearchResult).isShown()
                && AppRun.texts(main).contains("陈思远"));
        View result = main.findViewById(R.id.mRvSearchResult);
        StringBuilder shown = new StringBuilder();
        AppRun.texts(result, shown);
        // Equality rather than contains proves the search matched exactly one student.
        assertEquals("陈思远|", shown.toString());
        ChatRun.row(main.findViewById(R.id.mRvSearchResult), "陈思远").performClick();
        assertChat(ChatRun.started(main), "2005", 3);
    }

    @Test
    public void addressBookIsForStaffOnly() {
        AppRun.student();
        // With a student login, the request answers with the permission error text instead of an
        // address book.
        assertEquals("没有权限", AppRun.<AddressBookListEntity>answer(cb ->
                new RequestModel().requestAddressBookList(null, null, PublishSubject.create(), cb)));
    }

    /**
     * The role defaults to -1, a value none of the asserted roles can have.
     */
    private static void assertChat(Intent chat, String id, int role) {
        assertEquals(id, ((ChatInfo) chat.getSerializableExtra("chatInfo")).getId());
        assertEquals(role, chat.getIntExtra("UserRole", -1));
    }
}
