/** Stand-in for TUIKit's MessageTipsHolder: a centred tip (a group event or a revoked message). */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class MessageTipsHolder extends MessageBaseHolder {
    private final TextView mChatTipsTv;

    public MessageTipsHolder(View itemView) {
        super(itemView);
        mChatTipsTv = new TextView(itemView.getContext());
        mChatTipsTv.setGravity(Gravity.CENTER);
        mChatTipsTv.setTextColor(Color.GRAY);
        mChatTipsTv.setPadding(dp(12), dp(6), dp(12), dp(6));
        ((ViewGroup) itemView).addView(mChatTipsTv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void layoutViews(MessageInfo info, int position) {
        if (info.getStatus() != MessageInfo.MSG_STATUS_REVOKE) {
            mChatTipsTv.setText(String.valueOf(info.getExtra()));
        } else if (info.isSelf()) {
            mChatTipsTv.setText("您撤回了一条消息");
        } else if (info.isGroup()) {
            String nick = info.getTimMessage().getNickName();
            mChatTipsTv.setText((nick == null || nick.isEmpty() ? info.getFromUser() : nick) + "撤回了一条消息");
        } else {
            mChatTipsTv.setText("对方撤回了一条消息");
        }
    }
}
