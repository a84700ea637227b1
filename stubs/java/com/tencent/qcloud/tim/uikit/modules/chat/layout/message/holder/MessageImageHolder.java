/** Stand-in for TUIKit's image / video row: shows the image or the video's snapshot. */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class MessageImageHolder extends MessageContentHolder {
    private final ImageView contentImage;

    public MessageImageHolder(View itemView) {
        super(itemView);
        contentImage = new ImageView(itemView.getContext());
        contentImage.setAdjustViewBounds(true);
        contentImage.setMaxWidth(dp(180));
        contentImage.setMaxHeight(dp(180));
        msgContentFrame.addView(contentImage);
    }

    @Override
    public void layoutVariableViews(MessageInfo info, int position) {
        // Videos show only their snapshot here; TUIKit's holder also draws a play button and the
        // duration.
        Glide.with(itemView).load(info.getDataPath()).into(contentImage);
    }
}
