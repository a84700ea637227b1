/** Stand-in for TUIKit's ConversationManagerKit: loads the conversation list and keeps the total unread count. */
package com.tencent.qcloud.tim.uikit.modules.conversation;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;

import java.util.List;

public class ConversationManagerKit extends V2TIMConversationListener {
    private static final ConversationManagerKit INSTANCE = new ConversationManagerKit();
    private int mUnreadTotal;

    public static ConversationManagerKit getInstance() {
        return INSTANCE;
    }

    /** The conversations from nextSeq; the callback gets their list. */
    public void loadConversation(long nextSeq, IUIKitCallBack callBack) {
        V2TIMManager.getConversationManager().getConversationList(nextSeq, 100, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult result) {
                int total = 0;
                for (V2TIMConversation c : result.getConversationList()) total += c.getUnreadCount();
                mUnreadTotal = total;
                if (callBack != null) callBack.onSuccess(result.getConversationList());
            }

            @Override
            public void onError(int code, String desc) {
                if (callBack != null) callBack.onError("ConversationManagerKit", code, desc);
            }
        });
    }

    public int getUnreadTotal() {
        return mUnreadTotal;
    }

    @Override
    public void onNewConversation(List<V2TIMConversation> conversationList) {
        loadConversation(0, null);
    }

    @Override
    public void onConversationChanged(List<V2TIMConversation> conversationList) {
        loadConversation(0, null);
    }
}
