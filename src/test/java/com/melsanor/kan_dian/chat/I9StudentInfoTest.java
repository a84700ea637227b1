/*
 * Robolectric tests of the student info page that staff reach by tapping a student's avatar in a
 * chat. The avatar helper opens class group g301 after student 1002 writes "老师好" there, taps that
 * message's avatar, and returns the Intent this started. If nothing started, it returns null. The
 * studentPage helper does the same from a one-to-one chat and also opens the page. Both leave the
 * open chat in the shared chat field, which tapAvatar and later assertions read. The tests cover
 * editing the remark, banning, kicking, role-dependent hiding of actions, and a banned student
 * being blocked from sending until let speak again.
 */
package com.melsanor.kan_dian.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.MainActivity;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.api.RequestModel;
import com.tencent.imsdk.v2.IMHost;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.subjects.PublishSubject;

/** I9: staff tap a student's avatar in a class group or a one-to-one chat: the student's info, remark (stored and read back), ban and kick. */
@RunWith(RobolectricTestRunner.class)
public class I9StudentInfoTest {
    /**
     * Set by ChatRun.messageTab in the helpers or the tests themselves. The tests that open the
     * page with their own call reuse it as the launching activity.
     */
    private MainActivity main;
    /**
     * The chat opened last by avatar or studentPage. tapAvatar searches only this activity's
     * views.
     */
    private ChatActivity chat;

    @After
    public void close() {
        ChatRun.close();
    }

    @Test
    public void remarkBanAndKick() {
        // A staff user taps the avatar in the class group, so the returned Intent is not null
        // here.
        Intent intent = avatar(ChatRun.STAFF, R.id.mRvJoinGroupList);
        ImStudentInfoActivity info = ChatRun.open(ImStudentInfoActivity.class, intent);
        ChatRun.waitText(info, "学员二|示例学员ID：KD1002|编辑|报名课程|考研数学全程班|2024期|");

        // The first click on 编辑 enables the remark field; the second click saves what was typed.
        info.findViewById(R.id.mTvEditRemark).performClick();
        info.<EditText>findViewById(R.id.mEtRemark).setText("期末冲刺");
        info.findViewById(R.id.mTvEditRemark).performClick();
        AppRun.waitUntil(() -> "修改成功".equals(AppRun.toast()));
        info.findViewById(R.id.mTvBanned).performClick();
        AppRun.waitUntil(() -> "已禁言".equals(AppRun.toast()));
        // A second page opened from the same Intent reloads its data, so the saved remark and the
        // ban state are read back from the server rather than from the first page's views.
        ImStudentInfoActivity again = ChatRun.open(ImStudentInfoActivity.class, intent);
        ChatRun.waitText(again, "期末冲刺|编辑|");
        // After a ban the button offers 取消禁言 instead.
        assertTrue(AppRun.texts(again).contains("取消禁言|"));

        again.findViewById(R.id.mTvKickOut).performClick();
        // The kick confirmation is a DialogFragment found by its tag.
        DialogFragment dialog = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag("kickOutGroupMember");
        ChatRun.view(dialog.requireView(), "确定").performClick();
        // The page finishes itself after a successful kick.
        AppRun.waitUntil(again::isFinishing);
        assertEquals("已成功踢出群聊", AppRun.toast());
        // The group chat still open behind the page shows the removal notice.
        ChatRun.waitText(chat, "学员二被移出群组|");
    }

    @Test
    public void withoutGroupOrHeadTeacherRoleActionsHide() {
        // Only sets up main and chat; the Intent is ignored.
        avatar(ChatRun.STAFF, R.id.mRvJoinGroupList);
        // Opens the page for 1002 with no group and role value 2, which the test then checks hides
        // all three staff actions.
        ImStudentInfoActivityKtKt.enterStudentInfoAct(main, "1002", null, 2);
        ImStudentInfoActivity info = ChatRun.open(ImStudentInfoActivity.class, ChatRun.started(main));
        AppRun.waitUntil(() -> AppRun.texts(info).contains("学员二|"));
        for (int id : new int[]{R.id.mTvEditRemark, R.id.mTvKickOut, R.id.mTvBanned}) {
            // The resource entry name becomes the failure message, so a failure names the view
            // that showed.
            assertFalse(info.getResources().getResourceEntryName(id), info.findViewById(id).isShown());
        }
    }

    @Test
    public void chatFromSearchCarriesHeadTeacherRole() {
        // Opens the message tab for STAFF and waits for that row of text to show.
        main = ChatRun.messageTab(ChatRun.STAFF, "张晓明|");
        // Switches to the list that the test then searches.
        main.findViewById(R.id.mRbNotice).performClick();
        AppRun.waitUntil(() -> AppRun.texts(main).contains("李雨桐|"));
        EditText search = main.findViewById(R.id.mTvEnterSearchAct);
        search.setText("张");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The results list may not exist until the search runs, so the wait checks for null before
        // counting its one row.
        AppRun.waitUntil(() -> main.findViewById(R.id.mRvSearchResult) != null && ((ViewGroup) main.findViewById(R.id.mRvSearchResult)).getChildCount() == 1);
        // Opened from a search result, the page still lets staff edit the remark.
        assertTrue(studentPage(R.id.mRvSearchResult, "张晓明", "第三讲的讲义").findViewById(R.id.mTvEditRemark).isShown());
    }

    @Test
    public void chatFromAddressBookCarriesAnsweringTeacherRole() {
        main = ChatRun.messageTab(ChatRun.ANSWERING, "示例学员|");
        // Student 1002 writes to t3002 first, so the student appears in the address book.
        IMHost.receiveC2CMessage("1002", "t3002", V2TIMManager.getMessageManager().createTextMessage("李老师，作业收到了吗"));
        main.findViewById(R.id.mRbNotice).performClick();
        AppRun.waitUntil(() -> AppRun.texts(main).contains("学员二|"));
        // The ANSWERING account sees the page without the remark edit.
        assertFalse(studentPage(R.id.mRvAddressBook, "学员二", "作业收到了吗").findViewById(R.id.mTvEditRemark).isShown());
    }

    @Test
    public void studentCannotOpenStudentInfo() {
        // A STUDENT account goes through the same group and avatar tap.
        avatar(ChatRun.STUDENT, R.id.mRvGroupList);
        // Nothing was launched, so the avatar helper returned null and started no page.
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void bannedStudentCannotSpeakUntilLetAgain() {
        // "0" bans the student in g302 before the student logs in.
        assertEquals("ok", ban("0"));
        main = ChatRun.messageTab(ChatRun.STUDENT, "考研英语一期2班|");
        chat = ChatRun.chat(main, R.id.mRvGroupList, "考研英语一期2班");
        ChatRun.send(chat, "大家好");
        AppRun.waitUntil(() -> "您已被管理员禁言".equals(AppRun.toast()));
        assertEquals("ok", ban("1"));
        // Lets the lifted ban reach the app before sending again.
        AppRun.idle();
        ChatRun.send(chat, "大家好呀");
        // The conversation's last message proves the second send went through.
        AppRun.waitUntil(() -> ChatRun.conversation("g302").getLastMessage().getTextElem().getText().equals("大家好呀"));
    }

    /** The head teacher bans (0) or lets speak again (1) student 1001 in g302. */
    private static String ban(String status) {
        // Switches to the STAFF login, because the ban call is made as staff.
        AppRun.login(ChatRun.STAFF, "teacher123");
        // The status string is parsed to an int, so only a numeric status works; AppRun.answer
        // waits for the callback's result.
        return AppRun.<Object>answer(cb -> new RequestModel().forbidGroupMember("1001", "g302", Integer.parseInt(status), PublishSubject.create(), cb));
    }

    /** Opens the class group g301 (where 1002 just wrote) and taps 1002's avatar: what it started. */
    private Intent avatar(String tel, int groupList) {
        // The tab is opened for the given account and waits for 班级群 before the message is
        // injected.
        main = ChatRun.messageTab(tel, "班级群|");
        IMHost.receiveGroupMessage("1002", "g301", V2TIMManager.getMessageManager().createTextMessage("老师好"));
        main.findViewById(R.id.mRbGroupList).performClick();
        AppRun.waitUntil(() -> AppRun.texts(main).contains("考研数学一期1班|"));
        chat = ChatRun.chat(main, groupList, "考研数学一期1班");
        AppRun.waitUntil(() -> AppRun.texts(chat).contains("学员二|老师好|"));
        // One other item plus the injected message, so the tap below can only hit 1002's message.
        assertEquals(2, ChatRun.layout(chat).getMessageLayout().getAdapter().getItemCount());
        tapAvatar("老师好");
        AppRun.idle();
        // peekNextStartedActivity leaves the Intent in place, so ChatRun.started can still take
        // it; when nothing started, null is returned instead.
        return shadowOf(chat).peekNextStartedActivity() == null ? null : ChatRun.started(chat);
    }

    /** Opens the student's chat from the row of the list and taps the avatar by the text the student sent: the student's page. */
    private ImStudentInfoActivity studentPage(int list, String row, String text) {
        // Opens the chat from the given row of the given list, with main set beforehand by the
        // test.
        chat = ChatRun.chat(main, list, row);
        AppRun.waitUntil(() -> AppRun.texts(chat).contains(text));
        tapAvatar(text);
        ImStudentInfoActivity info = ChatRun.open(ImStudentInfoActivity.class, ChatRun.started(chat));
        // The page counts as loaded once the row's name shows on it.
        ChatRun.waitText(info, row + "|");
        return info;
    }

    private void tapAvatar(String text) {
        // From the text view, two parents up reach the bubble frame, and three more reach the
        // message row. The row's first child is the avatar, so this depends on the message item's
        // view nesting.
        View frame = (View) ChatRun.view(chat.getWindow().getDecorView(), text).getParent().getParent();
        ((ViewGroup) frame.getParent().getParent().getParent()).getChildAt(0).performClick();
    }
}
