package com.melsanor.kan_dian.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melsanor.kan_dian.AppRun;
import com.melsanor.kan_dian.MainActivity;
import com.melsanor.kan_dian.R;
import com.tencent.imsdk.v2.IMHost;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the chat tests share: a user on the message tab of the main screen, with a fresh IM behind it. */
final class ChatRun {
    static final String STUDENT = "13800000001";
    static final String STAFF = "13700000003";
    /** The answering teacher (role 2). */
    static final String ANSWERING = "13200000007";
    private static ActivityController<MainActivity> main;
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private ChatRun() {
    }

    /** Logs in (password of the seed), opens the main screen and taps the message tab until `shown` is on screen. */
    static MainActivity messageTab(String tel, String shown) {
        AppRun.consent();
        AppRun.login(tel, tel.equals(STUDENT) ? "kandian123" : "teacher123");
        IMHost.reset();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        ViewGroup bar = activity.findViewById(R.id.main_cnb);
        ((ViewGroup) bar.getChildAt(1)).getChildAt(3).performClick();
        AppRun.waitUntil(() -> AppRun.texts(activity).contains(shown));
        return activity;
    }

    static MessageFragment hub(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) return (MessageFragment) f;
        }
        throw new AssertionError("no message tab");
    }

    /** Waits until the screen shows text; else fails with what it shows. */
    static void waitText(Activity activity, String text) {
        try {
            AppRun.waitUntil(() -> AppRun.texts(activity).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(AppRun.texts(activity), e);
        }
    }

    /** Waits through the message tab's next poll (every 10 s) until the condition holds. */
    static void nextPoll(BooleanSupplier condition) {
        try {
            AppRun.waitUntil(condition);
        } catch (AssertionError e) {
            AppRun.waitUntil(condition);
        }
    }

    /** The row of the list that shows text. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder shown = new StringBuilder();
            AppRun.texts(list.getChildAt(i), shown);
            if (shown.toString().contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The next activity the screen started. */
    static Intent started(Activity activity) {
        AppRun.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the screen the intent names, as the system would. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Taps the row of the list (on the main screen) that shows rowText, and opens the chat it starts. */
    static ChatActivity chat(MainActivity activity, int list, String rowText) {
        row(activity.findViewById(list), rowText).performClick();
        return open(ChatActivity.class, started(activity));
    }

    /** The student opens the head teacher's chat from the teachers' list of the message tab. */
    static ChatActivity headTeacherChat() {
        MainActivity main = messageTab(STUDENT, "考研数学一期1班");
        main.findViewById(R.id.mRbTeacherList).performClick();
        AppRun.waitUntil(() -> AppRun.texts(main).contains("王老师|"));
        return chat(main, R.id.mRvTeacherList, "王老师");
    }

    static MyChatLayout layout(ChatActivity chat) {
        return chat.findViewById(R.id.chat_layout);
    }

    /** Types text into the chat's input bar and taps send. */
    static void send(ChatActivity chat, String text) {
        input(chat).setText(text);
        view(layout(chat).getInputLayout(), "发送").performClick();
    }

    static EditText input(ChatActivity chat) {
        return edit(layout(chat).getInputLayout());
    }

    /** The first text field under root. */
    static EditText edit(View root) {
        if (root instanceof EditText) return (EditText) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            EditText found = edit(((ViewGroup) root).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The first text view under root whose text contains text. */
    static TextView view(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                try {
                    return view(((ViewGroup) root).getChildAt(i), text);
                } catch (AssertionError e) {
                    // next
                }
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    /** The logged-in user's conversation (a user or group id), as the IM gives it. */
    static V2TIMConversation conversation(String id) {
        V2TIMConversation[] c = new V2TIMConversation[1];
        V2TIMManager.getConversationManager().getConversation(id, new V2TIMValueCallback<V2TIMConversation>() {
            @Override
            public void onSuccess(V2TIMConversation conversation) {
                c[0] = conversation;
            }

            @Override
            public void onError(int code, String desc) {
                throw new AssertionError(desc);
            }
        });
        AppRun.waitUntil(() -> c[0] != null);
        return c[0];
    }

    /** Ends the main screen (its view model stops polling). */
    static void close() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        opened.clear();
        if (main != null) main.pause().stop().destroy();
        main = null;
    }
}
