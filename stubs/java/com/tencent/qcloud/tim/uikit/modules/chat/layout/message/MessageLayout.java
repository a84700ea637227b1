/**
 * Stand-in for TUIKit's MessageLayout: the chat's message list (a RecyclerView) with the row style (bubbles, avatar
 * size and radius in dp, font sizes in sp), row clicks, the long-press menu (copy, revoke) and loading older
 * messages at the top.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class MessageLayout extends RecyclerView {
    public interface OnItemLongClickListener {
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);
    }

    /**
     * Here the listener has only the revoke callback, and copying is done inside showItemPopMenu.
     * TUIKit's listener also has callbacks for copying and deleting a message, and the layout
     * around it handles those.
     */
    public interface OnPopActionClickListener {
        void onRevokeMessageClick(int position, MessageInfo msg);
    }

    public interface OnLoadMoreHandler {
        void loadMore();
    }

    private Drawable mLeftBubble;
    private Drawable mRightBubble;
    private int mAvatarRadius = 4;
    private int[] mAvatarSize = {40, 40};
    private int mNameFontSize = 12;
    private int mChatContextFontSize = 14;
    private OnItemLongClickListener mOnItemLongClickListener;
    private OnPopActionClickListener mOnPopActionClickListener;
    private OnLoadMoreHandler mLoadMoreHandler;

    public MessageLayout(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE && !canScrollVertically(-1) && mLoadMoreHandler != null) mLoadMoreHandler.loadMore();
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof MessageListAdapter) ((MessageListAdapter) adapter).setMessageLayout(this);
    }

    public void scrollToEnd() {
        if (getAdapter() != null && getAdapter().getItemCount() > 0) scrollToPosition(getAdapter().getItemCount() - 1);
    }

    /** Copy for a text, revoke for one's own sent message. */
    public void showItemPopMenu(int index, MessageInfo messageInfo, View view) {
        PopupMenu menu = new PopupMenu(getContext(), view);
        if (messageInfo.getMsgType() == MessageInfo.MSG_TYPE_TEXT) menu.getMenu().add(0, 1, 0, "复制");
        if (messageInfo.isSelf() && messageInfo.getStatus() == MessageInfo.MSG_STATUS_SEND_SUCCESS) menu.getMenu().add(0, 2, 1, "撤回");
        if (menu.getMenu().size() == 0) return;
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 1) {
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("message", messageInfo.getTimMessage().getTextElem().getText()));
            } else if (mOnPopActionClickListener != null) {
                mOnPopActionClickListener.onRevokeMessageClick(index, messageInfo);
            }
            return true;
        });
        menu.show();
    }

    public void setOnItemClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public OnItemLongClickListener getOnItemClickListener() {
        return mOnItemLongClickListener;
    }

    public void setPopActionClickListener(OnPopActionClickListener listener) {
        mOnPopActionClickListener = listener;
    }

    public void setLoadMoreHandler(OnLoadMoreHandler handler) {
        mLoadMoreHandler = handler;
    }

    public Drawable getLeftBubble() {
        return mLeftBubble;
    }

    public void setLeftBubble(Drawable bubble) {
        mLeftBubble = bubble;
    }

    public Drawable getRightBubble() {
        return mRightBubble;
    }

    public void setRightBubble(Drawable bubble) {
        mRightBubble = bubble;
    }

    public int getAvatarRadius() {
        return mAvatarRadius;
    }

    public void setAvatarRadius(int radius) {
        mAvatarRadius = radius;
    }

    public int[] getAvatarSize() {
        return mAvatarSize;
    }

    public void setAvatarSize(int[] size) {
        mAvatarSize = size;
    }

    public int getNameFontSize() {
        return mNameFontSize;
    }

    public void setNameFontSize(int size) {
        mNameFontSize = size;
    }

    public int getChatContextFontSize() {
        return mChatContextFontSize;
    }

    public void setChatContextFontSize(int size) {
        mChatContextFontSize = size;
    }
}
