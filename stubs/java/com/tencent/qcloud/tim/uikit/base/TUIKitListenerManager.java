/** Stand-in for TUIKit's TUIKitListenerManager: the chat controllers the message list consults. */
package com.tencent.qcloud.tim.uikit.base;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TUIKitListenerManager {
    private static final TUIKitListenerManager INSTANCE = new TUIKitListenerManager();
    private final List<TUIChatControllerListener> mChatListeners = new CopyOnWriteArrayList<>();

    public static TUIKitListenerManager getInstance() {
        return INSTANCE;
    }

    public void addChatListener(TUIChatControllerListener listener) {
        if (listener != null && !mChatListeners.contains(listener)) mChatListeners.add(listener);
    }

    public void removeChatListener(TUIChatControllerListener listener) {
        mChatListeners.remove(listener);
    }

    public List<TUIChatControllerListener> getChatListeners() {
        return mChatListeners;
    }
}
