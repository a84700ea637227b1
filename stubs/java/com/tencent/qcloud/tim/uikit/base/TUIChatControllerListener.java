/**
 * Stand-in for TUIKit's chat controller hook: lets the app draw its own (custom) messages. For a custom message
 * createCommonInfoFromTimMessage may return the app's MessageInfo with its own msgType (the kit fills the rest);
 * createCommonViewHolder makes the holder for that type (a MessageCustomHolder on an empty ViewGroup);
 * bindCommonViewHolder draws it and returns true.
 */
package com.tencent.qcloud.tim.uikit.base;

import android.view.ViewGroup;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageBaseHolder;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public interface TUIChatControllerListener {
    MessageInfo createCommonInfoFromTimMessage(V2TIMMessage timMessage);

    MessageBaseHolder createCommonViewHolder(ViewGroup parent, int viewType);

    boolean bindCommonViewHolder(MessageBaseHolder holder, MessageInfo info, int position);
}
