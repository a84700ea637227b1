/** Stand-in for TUIKit's BaseInputFragment: a panel of the input bar that knows its ChatLayout. */
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import androidx.fragment.app.Fragment;

import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;

public class BaseInputFragment extends Fragment {
    private ChatLayout mChatLayout;

    public ChatLayout getChatLayout() {
        return mChatLayout;
    }

    public void setChatLayout(ChatLayout layout) {
        mChatLayout = layout;
    }
}
