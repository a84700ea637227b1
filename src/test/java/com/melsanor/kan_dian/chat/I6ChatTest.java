/*
 * Tests the student's chat with the head teacher (t3001). Covered are sending text, the read
 * marks, revoking by the menu and the revoke time limit, tapping a link in a received message, and
 * sending a picture, a file and a camera shot. Receiving a file is checked too: the first tap
 * downloads it and the second opens it. One test switches to a staff login and sends in a direct
 * chat and a group chat. Setup opens the chat through ChatRun.headTeacherChat and waits for the
 * greeting, so history is loaded before each test. Bubbles are found by their text, and long-press
 * menus are read from Robolectric's latest popup.
 */
package com.melsanor.kan_dian.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.melsanor.comm_core.web.WebViewActivity;
import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.MainActivity;
import com.melsanor.kan_dian.R;
import com.tencent.imsdk.v2.IMHost;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** I6: the chat with the head teacher: text, read marks, revoke, links, pictures, camera and files; staff sending texts. */
@RunWith(RobolectricTestRunner.class)
public class I6ChatTest {
    /**
     * The open chat screen; setup assigns it, and the staff test replaces it with the chats it
     * opens.
     */
    private ChatActivity chat;

    @Before
    public void open() {
        chat = ChatRun.headTeacherChat();
        // The greeting is the first history message, so seeing it means the chat has finished
        // loading.
        AppRun.waitUntil(() -> AppRun.texts(chat).contains("欢迎加入考研数学全程班，我是你的班主任王老师。|"));
    }

    @After
    public void close() {
        ChatRun.close();
    }

    @Test
    public void textIsSentReadAndRevoked() {
        // Opening the chat has already reported its messages read, so the conversation has no
        // unread left.
        assertEquals(0, ChatRun.conversation("t3001").getUnreadCount());
        ChatRun.send(chat, "老师您好");
        // A sent message first shows the unread mark in front of its text.
        AppRun.waitUntil(() -> AppRun.texts(chat).contains("未读|老师您好|"));
        // IMHost makes the peer read the chat, which turns the mark into the read text.
        IMHost.peerRead("t3001");
        AppRun.waitUntil(() -> AppRun.texts(chat).contains("已读|老师您好|"));

        tap(menu("老师您好"), "撤回");
        AppRun.waitUntil(() -> AppRun.texts(chat).contains("你撤回了一条消息|"));
        // The IM's last message has to carry the local revoked status, not only the revoke notice
        // on screen.
        assertEquals(V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED, ChatRun.conversation("t3001").getLastMessage().getStatus());
    }

    @Test
    public void staffSendInDirectAndGroupChats() {
        // Destroys the student's screens before logging staff in on a new main screen.
        ChatRun.close();
        MainActivity main = ChatRun.messageTab(ChatRun.STAFF, "张晓明|");
        chat = ChatRun.chat(main, R.id.mRvLastMessage, "张晓明");
        ChatRun.send(chat, "讲义在课程资料里");
        ChatRun.waitText(chat, "未读|讲义在课程资料里|");
        main.findViewById(R.id.mRbGroupList).performClick();
        AppRun.waitUntil(() -> AppRun.texts(main).contains("考研数学一期1班|"));
        chat = ChatRun.chat(main, R.id.mRvJoinGroupList, "考研数学一期1班");
        ChatRun.send(chat, "今晚直播别迟到");
        ChatRun.waitText(chat, "今晚直播别迟到|");
        // Drains the work the group send left pending before the screens are torn down.
        AppRun.idle();
    }

    @Test
    public void revokeOnlyOwnAndInTime() {
        // A message the student did not send gets no menu item with id 2.
        assertNull(menu("欢迎加入考研数学全程班").getMenu().findItem(2));
        ChatRun.send(chat, "刚才的问题");
        AppRun.waitUntil(() -> AppRun.texts(chat).contains("未读|刚才的问题|"));
        // The menu is opened while the message is new; the time is then advanced, and the menu is
        // tapped only afterwards.
        PopupMenu late = menu("刚才的问题");
        // Moves the IM clock on by 180 seconds, past the window in which a revoke is accepted.
        IMHost.passTime(180);
        tap(late, "撤回");
        AppRun.waitUntil(() -> "消息撤回超过了时间限制".equals(AppRun.toast()));
        // The refused revoke leaves the message on screen.
        assertTrue(AppRun.texts(chat).contains("刚才的问题|"));
    }

    @Test
    public void teacherLinkOpensWebPage() {
        // The teacher sends 1001 a text with a URL inside; the chat has to make it a clickable
        // span.
        IMHost.receiveC2CMessage("t3001", "1001", V2TIMManager.getMessageManager().createTextMessage("讲义见 http://127.0.0.1/h5/notes 请查收"));
        AppRun.waitUntil(() -> AppRun.texts(chat).contains("讲义见"));
        TextView text = ChatRun.view(chat.getWindow().getDecorView(), "讲义见");
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        Intent web = ChatRun.started(chat);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The link opens WebViewActivity with the whole URL passed as the url extra.
        assertEquals("http://127.0.0.1/h5/notes", web.getStringExtra("url"));
    }

    @Test
    public void pictureCameraAndFileAreSent() throws IOException {
        // Granting these permissions up front lets the chat start the pickers and the camera
        // without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The + button opens the panel that holds the picture, file and camera buttons.
        ChatRun.view(ChatRun.layout(chat).getInputLayout(), "+").performClick();

        chat.findViewById(R.id.mTvOpenPics).performClick();
        pick(file("photo.png"));
        AppRun.waitUntil(() -> ChatRun.conversation("t3001").getLastMessage().getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE);

        // Lets the picture send settle before the file picker is started.
        AppRun.idle();
        chat.findViewById(R.id.mTvOpenFile).performClick();
        pick(file("讲义.pdf"));
        AppRun.waitUntil(() -> AppRun.texts(chat).contains("讲义.pdf|"));
        assertEquals(V2TIMMessage.V2TIM_ELEM_TYPE_FILE, ChatRun.conversation("t3001").getLastMessage().getElemType());

        // The panel is opened again with + before the camera button is tapped.
        ChatRun.view(ChatRun.layout(chat).getInputLayout(), "+").performClick();
        chat.findViewById(R.id.mTvOpenCamera).performClick();
        Intent camera = ChatRun.started(chat);
        // The camera screen is built from the started intent, and tapping its shoot button sends
        // an image.
        Activity shot = ChatRun.open(ImPhotoCameraActivity.class, camera);
        ChatRun.view(shot.getWindow().getDecorView(), "拍照").performClick();
        AppRun.waitUntil(() -> ChatRun.conversation("t3001").getLastMessage().getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE);
    }

    @Test
    public void receivedFileIsDownloadedThenOpened() throws IOException {
        // The file message is made from a local file, so the IM has real bytes to serve when the
        // chat downloads it.
        V2TIMMessage sent = V2TIMManager.getMessageManager().createFileMessage(file("作业.pdf").getPath(), "作业.pdf");
        IMHost.receiveC2CMessage("t3001", "1001", sent);
        AppRun.waitUntil(() -> AppRun.texts(chat).contains("作业.pdf|"));
        // The file name's grandparent view is the bubble frame that takes the taps.
        View frame = (View) ChatRun.view(chat.getWindow().getDecorView(), "作业.pdf").getParent().getParent();
        frame.performClick();
        // The first tap downloads the file; the bubble then shows the size and the downloaded
        // text.
        AppRun.waitUntil(() -> AppRun.texts(chat).contains("作业.pdf|0KB|已下载|"));
        // The second tap on a downloaded file starts a viewer: ACTION_VIEW with the PDF type.
        frame.performClick();
        Intent open = ChatRun.started(chat);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
    }

    /**
     * Writes the file's own name as its content, about ten bytes for "作业.pdf" (6 for the two
     * characters, 4 for ".pdf"), so the file exists and is shown as 0KB.
     */
    private File file(String name) throws IOException {
        File f = new File(chat.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(name.getBytes());
        }
        return f;
    }

    /** The picker the chat started answers with the file. */
    private void pick(File f) {
        // The chat must have started a GET_CONTENT picker; the test answers it with the file's URI
        // as if the user chose it.
        Intent picker = ChatRun.started(chat);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /** Long-presses the bubble showing text: its menu. */
    private PopupMenu menu(String text) {
        ((View) ChatRun.view(chat.getWindow().getDecorView(), text).getParent().getParent()).performLongClick();
        // The long press shows a popup that Robolectric records, and this takes the latest one.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /**
     * Taps an item by its title, calling the menu's listener directly because the popup never
     * really shows.
     */
    private static void tap(PopupMenu menu, String title) {
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (title.contentEquals(menu.getMenu().getItem(i).getTitle())) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
                return;
            }
        }
        // The error names the missing title, for example when an item is absent from the menu.
        throw new AssertionError("no " + title);
    }
}
