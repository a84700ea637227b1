/** Stand-in for TUIKit's MessageFileHolder: a file message (name, size, status in the app's id file_status_tv). */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMFileElem;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class MessageFileHolder extends MessageContentHolder {
    private final TextView fileNameText;
    private final TextView fileSizeText;
    private final TextView fileStatusText;

    public MessageFileHolder(View itemView) {
        super(itemView);
        Context c = itemView.getContext();
        LinearLayout body = new LinearLayout(c);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(dp(10), dp(8), dp(10), dp(8));
        fileNameText = new TextView(c);
        fileSizeText = new TextView(c);
        fileStatusText = new TextView(c);
        int id = c.getResources().getIdentifier("file_status_tv", "id", c.getPackageName());
        if (id != 0) fileStatusText.setId(id);
        body.addView(fileNameText);
        body.addView(fileSizeText);
        body.addView(fileStatusText);
        msgContentFrame.addView(body);
    }

    @Override
    public void layoutVariableViews(MessageInfo info, int position) {
        V2TIMFileElem file = info.getTimMessage().getFileElem();
        fileNameText.setText(file.getFileName());
        fileSizeText.setText(file.getFileSize() / 1024 + "KB");
        switch (info.getStatus()) {
            case MessageInfo.MSG_STATUS_SENDING: fileStatusText.setText("发送中"); break;
            case MessageInfo.MSG_STATUS_SEND_FAIL: fileStatusText.setText("发送失败"); break;
            case MessageInfo.MSG_STATUS_DOWNLOADING: fileStatusText.setText("下载中..."); break;
            case MessageInfo.MSG_STATUS_UN_DOWNLOAD: fileStatusText.setText("未下载"); break;
            case MessageInfo.MSG_STATUS_DOWNLOADED: fileStatusText.setText("已下载"); break;
            default: fileStatusText.setText("已发送");
        }
    }
}
