/**
 * Stand-in for TUIKit's InputLayout: the chat's input bar (text field, send, and "+" for the more-input panel the
 * app puts in). Send hands a text message to the chat; "@" typed in a group asks for a member, whose name is then
 * put in and who is mentioned in the message.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.modules.chat.base.BaseInputFragment;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class InputLayout extends LinearLayout {
    public interface OnStartActivityListener {
        void onStartGroupMemberSelectActivity();
    }

    public interface MessageHandler {
        void sendMessage(MessageInfo msg);
    }

    private final EditText mTextInput;
    private final Button mMoreButton;
    private final FrameLayout mMoreContainer;
    private final List<String> mAtUserIDs = new ArrayList<>();
    private BaseInputFragment mMoreInputFragment;
    private OnStartActivityListener mStartActivityListener;
    private MessageHandler mMessageHandler;
    private ChatInfo mChatInfo;

    public InputLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        mMoreButton = new Button(context);
        mMoreButton.setText("+");
        mMoreButton.setVisibility(GONE);
        mMoreButton.setOnClickListener(v -> toggleMoreInput());
        mTextInput = new EditText(context);
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(v -> send());
        bar.addView(mMoreButton);
        bar.addView(mTextInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(send);
        mMoreContainer = new FrameLayout(context);
        mMoreContainer.setId(View.generateViewId());
        mMoreContainer.setVisibility(GONE);
        addView(bar);
        addView(mMoreContainer);
        mTextInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1 && s.charAt(start) == '@' && mStartActivityListener != null
                        && mChatInfo != null && mChatInfo.getType() == V2TIMConversation.V2TIM_GROUP) {
                    mStartActivityListener.onStartGroupMemberSelectActivity();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setChatInfo(ChatInfo chatInfo) {
        mChatInfo = chatInfo;
    }

    public void setMessageHandler(MessageHandler handler) {
        mMessageHandler = handler;
    }

    public void setStartActivityListener(OnStartActivityListener listener) {
        mStartActivityListener = listener;
    }

    // The stand-in bar has no built-in voice, video, file, camera or photo actions to switch off.
    public void disableAudioInput(boolean disable) {
    }

    public void disableVideoRecordAction(boolean disable) {
    }

    public void disableSendFileAction(boolean disable) {
    }

    public void disableCaptureAction(boolean disable) {
    }

    public void disableSendPhotoAction(boolean disable) {
    }

    /** The panel "+" opens. */
    public void replaceMoreInput(BaseInputFragment fragment) {
        mMoreInputFragment = fragment;
        mMoreButton.setVisibility(fragment == null ? GONE : VISIBLE);
    }

    /** Puts the picked member's name after the "@" and mentions them in the next message. */
    public void updateInputText(String name, String id) {
        if (name == null || id == null) return;
        mTextInput.getText().insert(Math.max(0, mTextInput.getSelectionStart()), name + " ");
        mAtUserIDs.add(id);
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mTextInput.getWindowToken(), 0);
        mTextInput.clearFocus();
        mMoreContainer.setVisibility(GONE);
    }

    private void send() {
        String text = mTextInput.getText().toString();
        if (text.trim().isEmpty() || mMessageHandler == null) return;
        MessageInfo msg = mAtUserIDs.isEmpty() ? MessageInfoUtil.buildTextMessage(text)
                : MessageInfoUtil.buildTextAtMessage(new ArrayList<>(mAtUserIDs), text);
        mAtUserIDs.clear();
        mTextInput.setText("");
        mMessageHandler.sendMessage(msg);
    }

    private void toggleMoreInput() {
        if (mMoreContainer.getVisibility() == VISIBLE) {
            mMoreContainer.setVisibility(GONE);
            return;
        }
        Context c = getContext();
        while (!(c instanceof FragmentActivity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        if (!(c instanceof FragmentActivity) || mMoreInputFragment == null) return;
        hideSoftInput();
        if (!mMoreInputFragment.isAdded()) {
            ((FragmentActivity) c).getSupportFragmentManager().beginTransaction()
                    .replace(mMoreContainer.getId(), mMoreInputFragment).commitNowAllowingStateLoss();
        }
        mMoreContainer.setVisibility(VISIBLE);
    }
}
