/** Stand-in for com.tencent.ui.ChatFragment (neither in the first commit nor served): a ChatLayout on the ChatInfo in argument "chatInfo". */
package com.tencent.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

public class ChatFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ChatLayout chatLayout = new ChatLayout(inflater.getContext());
        chatLayout.initDefault();
        chatLayout.getTitleBar().setOnLeftClickListener(v -> getActivity().finish());
        ChatInfo chatInfo = getArguments() == null ? null : (ChatInfo) getArguments().getSerializable("chatInfo");
        if (chatInfo != null) chatLayout.setChatInfo(chatInfo);
        return chatLayout;
    }
}
