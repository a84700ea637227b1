/** Stand-in for TUIKit's MessageTextHolder: a text message (content frame > ViewGroup > TextView). */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class MessageTextHolder extends MessageContentHolder {
    private final TextView msgBodyText;

    public MessageTextHolder(View itemView) {
        super(itemView);
        FrameLayout body = new FrameLayout(itemView.getContext());
        msgBodyText = new TextView(itemView.getContext());
        msgBodyText.setTextColor(Color.BLACK);
        msgBodyText.setPadding(dp(10), dp(8), dp(10), dp(8));
        body.addView(msgBodyText);
        msgContentFrame.addView(body);
    }

    @Override
    public void layoutVariableViews(MessageInfo info, int position) {
        msgBodyText.setTextSize(mAdapter.getMessageLayout().getChatContextFontSize());
        // The text is shown raw, while TUIKit's holder turns emoji codes into images.
        msgBodyText.setText(info.getTimMessage().getTextElem().getText());
    }
}
