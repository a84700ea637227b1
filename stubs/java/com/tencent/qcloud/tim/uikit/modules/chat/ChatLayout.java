/**
 * Stand-in for TUIKit's ChatLayout: the chat screen built in code (title bar, @ info bar, MessageLayout, InputLayout).
 * setChatInfo opens the chat through the C2C or group ChatManagerKit and lists its messages; typed text is sent.
 */
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.chat.interfaces.IChatProvider;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

public class ChatLayout extends LinearLayout {
    protected MessageListAdapter mAdapter;
    private TitleBarLayout mTitleBar;
    private TextView mAtInfoLayout;
    private MessageLayout mMessageLayout;
    private InputLayout mInputLayout;
    private ChatInfo mChatInfo;
    private ChatManagerKit mChatManager;

    public ChatLayout(Context context) {
        super(context);
        build(context);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
    }

    public ChatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        build(context);
    }

    private void build(Context context) {
        setOrientation(VERTICAL);
        mTitleBar = new TitleBarLayout(context);
        mAtInfoLayout = new TextView(context);
        mAtInfoLayout.setTextColor(Color.RED);
        mAtInfoLayout.setVisibility(GONE);
        mMessageLayout = new MessageLayout(context);
        mInputLayout = new InputLayout(context);
        addView(mTitleBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mAtInfoLayout);
        addView(mMessageLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        addView(mInputLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mInputLayout.setMessageHandler(msg -> sendMessage(msg, false));
        mMessageLayout.setPopActionClickListener(this::revokeMessage);
        mMessageLayout.setLoadMoreHandler(() -> {
            if (mChatManager != null) mChatManager.loadMore();
        });
    }

    /** Keeps an adapter the message list already has, else lists through a MessageListAdapter. */
    public void initDefault() {
        if (mMessageLayout.getAdapter() instanceof MessageListAdapter) {
            mAdapter = (MessageListAdapter) mMessageLayout.getAdapter();
        } else {
            mAdapter = new MessageListAdapter();
            mMessageLayout.setAdapter(mAdapter);
        }
    }

    public void setChatInfo(ChatInfo chatInfo) {
        mChatInfo = chatInfo;
        mTitleBar.setTitle(chatInfo.getChatName());
        mInputLayout.setChatInfo(chatInfo);
        mChatManager = chatInfo.getType() == V2TIMConversation.V2TIM_GROUP ? GroupChatManagerKit.getInstance() : C2CChatManagerKit.getInstance();
        mChatManager.setCurrentChatInfo(chatInfo);
        ChatManagerKit manager = mChatManager;
        manager.loadChatMessages(null, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (manager.getCurrentChatInfo() == chatInfo) setDataProvider((IChatProvider) data);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                TUIKitLog.e("ChatLayout", "loadChatMessages " + errCode + " " + errMsg);
            }
        });
    }

    public ChatInfo getChatInfo() {
        return mChatInfo;
    }

    public void setDataProvider(IChatProvider provider) {
        if (mAdapter != null && provider != null) mAdapter.setDataSource(provider);
    }

    public void sendMessage(MessageInfo msg, boolean retry) {
        if (mChatManager == null) return;
        mChatManager.sendMessage(msg, retry, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                scrollToEnd();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ToastUtil.toastLongMessage("发送失败");
            }
        });
    }

    public void revokeMessage(int position, MessageInfo messageInfo) {
        if (mChatManager != null) mChatManager.revokeMessage(position, messageInfo);
    }

    public void scrollToEnd() {
        mMessageLayout.scrollToEnd();
    }

    public ChatManagerKit getChatManager() {
        return mChatManager;
    }

    public MessageLayout getMessageLayout() {
        return mMessageLayout;
    }

    public InputLayout getInputLayout() {
        return mInputLayout;
    }

    public TitleBarLayout getTitleBar() {
        return mTitleBar;
    }

    public TextView getAtInfoLayout() {
        return mAtInfoLayout;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mChatManager != null && mChatManager.getCurrentChatInfo() == mChatInfo) mChatManager.destroyChat();
    }
}
