/**
 * Stand-in for TUIKit's MessageListAdapter: lists the provider's rows (text, image / video, file, tip, custom);
 * custom messages go through the chat controllers of TUIKitListenerManager.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.base.TUIChatControllerListener;
import com.tencent.qcloud.tim.uikit.base.TUIKitListenerManager;
import com.tencent.qcloud.tim.uikit.modules.chat.interfaces.IChatProvider;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageBaseHolder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageCustomHolder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageFileHolder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageImageHolder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageTextHolder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageTipsHolder;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int DATA_CHANGE_TYPE_REFRESH = 0;
    public static final int DATA_CHANGE_TYPE_LOAD = 1;
    public static final int DATA_CHANGE_TYPE_ADD_BACK = 2;
    public static final int DATA_CHANGE_TYPE_UPDATE = 3;

    private MessageLayout mRecycleView;
    private IChatProvider mProvider;

    public void setMessageLayout(MessageLayout layout) {
        mRecycleView = layout;
    }

    public MessageLayout getMessageLayout() {
        return mRecycleView;
    }

    public void setDataSource(IChatProvider provider) {
        mProvider = provider;
        provider.setAdapter(this);
        notifyDataSourceChanged(DATA_CHANGE_TYPE_REFRESH, 0);
    }

    /** value: for LOAD the rows added on top, for UPDATE the row. */
    public void notifyDataSourceChanged(int type, int value) {
        notifyDataSetChanged();
        if (mRecycleView == null) return;
        if (type == DATA_CHANGE_TYPE_REFRESH || type == DATA_CHANGE_TYPE_ADD_BACK) mRecycleView.scrollToEnd();
        else if (type == DATA_CHANGE_TYPE_LOAD) mRecycleView.scrollToPosition(value);
    }

    /**
     * Positions here are plain indexes into the provider's list, with no loading header row.
     * TUIKit's adapter keeps a header at position 0, so its row n shows list item n - 1 and its
     * item count is one more than the list size.
     */
    public MessageInfo getItem(int position) {
        if (mProvider == null || position < 0 || position >= mProvider.getDataSource().size()) return null;
        return mProvider.getDataSource().get(position);
    }

    @Override
    public int getItemCount() {
        return mProvider == null ? 0 : mProvider.getDataSource().size();
    }

    @Override
    public int getItemViewType(int position) {
        MessageInfo info = getItem(position);
        return info.getStatus() == MessageInfo.MSG_STATUS_REVOKE ? MessageInfo.MSG_TYPE_TIPS : info.getMsgType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        switch (viewType) {
            case MessageInfo.MSG_TYPE_TEXT: return new MessageTextHolder(row);
            case MessageInfo.MSG_TYPE_IMAGE:
            case MessageInfo.MSG_TYPE_VIDEO: return new MessageImageHolder(row);
            case MessageInfo.MSG_TYPE_FILE: return new MessageFileHolder(row);
            case MessageInfo.MSG_TYPE_TIPS: return new MessageTipsHolder(row);
            case MessageInfo.MSG_TYPE_CUSTOM: return new MessageCustomHolder(row);
            default:
                for (TUIChatControllerListener l : TUIKitListenerManager.getInstance().getChatListeners()) {
                    MessageBaseHolder holder = l.createCommonViewHolder(parent, viewType);
                    if (holder != null) return holder;
                }
                return new MessageCustomHolder(row);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageInfo info = getItem(position);
        MessageBaseHolder row = (MessageBaseHolder) holder;
        row.setAdapter(this);
        row.layoutViews(info, position);
        if (!(holder instanceof MessageCustomHolder)) return;
        for (TUIChatControllerListener l : TUIKitListenerManager.getInstance().getChatListeners()) {
            if (l.bindCommonViewHolder(row, info, position)) return;
        }
        TextView text = new TextView(holder.itemView.getContext());
        text.setText(String.valueOf(info.getExtra()));
        ((MessageCustomHolder) holder).addMessageContentView(text);
    }
}
