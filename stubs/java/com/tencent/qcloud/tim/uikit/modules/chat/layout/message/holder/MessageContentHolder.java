/**
 * Stand-in for TUIKit's MessageContentHolder: a message row (avatar left for others, right for one's own; sender
 * name in groups; bubble frame; sending progress; read / unread or failure text); subclasses fill the frame.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.component.gatherimage.UserIconView;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public abstract class MessageContentHolder extends MessageBaseHolder {
    public UserIconView leftUserIcon;
    public UserIconView rightUserIcon;
    public TextView usernameText;
    public TextView isReadText;
    public ProgressBar sendingProgress;
    public FrameLayout msgContentFrame;
    private final LinearLayout mColumn;

    public MessageContentHolder(View itemView) {
        super(itemView);
        LinearLayout row = new LinearLayout(itemView.getContext());
        row.setPadding(dp(12), dp(8), dp(12), dp(8));
        leftUserIcon = new UserIconView(itemView.getContext());
        rightUserIcon = new UserIconView(itemView.getContext());
        mColumn = new LinearLayout(itemView.getContext());
        mColumn.setOrientation(LinearLayout.VERTICAL);
        mColumn.setPadding(dp(8), 0, dp(8), 0);
        usernameText = new TextView(itemView.getContext());
        LinearLayout line = new LinearLayout(itemView.getContext());
        line.setGravity(Gravity.CENTER_VERTICAL);
        isReadText = new TextView(itemView.getContext());
        isReadText.setPadding(0, 0, dp(6), 0);
        sendingProgress = new ProgressBar(itemView.getContext());
        msgContentFrame = new FrameLayout(itemView.getContext());
        line.addView(isReadText);
        line.addView(sendingProgress, new LinearLayout.LayoutParams(dp(16), dp(16)));
        line.addView(msgContentFrame);
        mColumn.addView(usernameText);
        mColumn.addView(line);
        row.addView(leftUserIcon);
        row.addView(mColumn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(rightUserIcon);
        ((ViewGroup) itemView).addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void layoutViews(MessageInfo info, int position) {
        MessageLayout layout = mAdapter.getMessageLayout();
        boolean self = info.isSelf();
        UserIconView icon = self ? rightUserIcon : leftUserIcon;
        leftUserIcon.setVisibility(self ? View.GONE : View.VISIBLE);
        rightUserIcon.setVisibility(self ? View.VISIBLE : View.GONE);
        int[] size = layout.getAvatarSize();
        icon.setSize(dp(size[0]), dp(size[1]));
        icon.setRadius(dp(layout.getAvatarRadius()));
        icon.setIconUrl(info.getTimMessage() == null ? null : info.getTimMessage().getFaceUrl());
        icon.setOnClickListener(v -> {
            if (layout.getOnItemClickListener() != null) layout.getOnItemClickListener().onUserIconClick(v, getAdapterPosition(), info);
        });
        String nick = info.getTimMessage() == null ? null : info.getTimMessage().getNickName();
        usernameText.setText(nick == null || nick.isEmpty() ? info.getFromUser() : nick);
        usernameText.setTextSize(layout.getNameFontSize());
        usernameText.setVisibility(info.isGroup() && !self ? View.VISIBLE : View.GONE);
        mColumn.setGravity(self ? Gravity.END : Gravity.START);
        Drawable bubble = self ? layout.getRightBubble() : layout.getLeftBubble();
        msgContentFrame.setBackground(bubble == null || bubble.getConstantState() == null ? bubble : bubble.getConstantState().newDrawable());
        msgContentFrame.setOnLongClickListener(v -> {
            if (layout.getOnItemClickListener() != null) layout.getOnItemClickListener().onMessageLongClick(v, getAdapterPosition(), info);
            return true;
        });
        sendingProgress.setVisibility(self && info.getStatus() == MessageInfo.MSG_STATUS_SENDING ? View.VISIBLE : View.GONE);
        boolean failed = info.getStatus() == MessageInfo.MSG_STATUS_SEND_FAIL;
        boolean showRead = self && !info.isGroup() && info.getStatus() == MessageInfo.MSG_STATUS_SEND_SUCCESS
                && TUIKit.getConfigs().getGeneralConfig().isShowRead();
        isReadText.setVisibility(failed || showRead ? View.VISIBLE : View.GONE);
        isReadText.setText(failed ? "发送失败" : info.isPeerRead() ? "已读" : "未读");
        layoutVariableViews(info, position);
    }

    public abstract void layoutVariableViews(MessageInfo info, int position);
}
