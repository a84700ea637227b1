/** Stand-in for Tencent IM's V2TIMConversationManager: the logged-in user's conversations of the in-memory IM. */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class V2TIMConversationManager {
    public void setConversationListener(V2TIMConversationListener listener) {
        IMHost.conversationListener = listener;
    }

    /** A page of conversations, the latest message first; nextSeq is the offset of the next page. */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        if (!IMHost.loggedIn()) {
            IMHost.done(callback, IMHost.ERR_NOT_LOGGED_IN, null);
            return;
        }
        Map<String, V2TIMConversation> v = IMHost.views.get(IMHost.loginUser);
        List<V2TIMConversation> all = v == null ? new ArrayList<>() : new ArrayList<>(v.values());
        Collections.sort(all, (a, b) -> Long.compare(time(b), time(a)));
        int from = (int) Math.min(nextSeq, all.size());
        int to = Math.min(all.size(), from + count);
        V2TIMConversationResult r = new V2TIMConversationResult();
        for (V2TIMConversation c : all.subList(from, to)) r.conversationList.add(c.snapshot());
        r.finished = to >= all.size();
        r.nextSeq = r.finished ? 0 : to;
        IMHost.done(callback, 0, r);
    }

    /** By conversation id ("c2c_<user>", "group_<group>") or a bare group or user id. */
    public void getConversation(String conversationID, V2TIMValueCallback<V2TIMConversation> callback) {
        V2TIMConversation c = null;
        if (IMHost.loggedIn()) {
            String user = IMHost.loginUser;
            c = IMHost.view(user, conversationID, false);
            if (c == null) c = IMHost.view(user, "group_" + conversationID, false);
            if (c == null) c = IMHost.view(user, "c2c_" + conversationID, false);
        }
        IMHost.done(callback, !IMHost.loggedIn() ? IMHost.ERR_NOT_LOGGED_IN : c == null ? IMHost.ERR_INVALID_PARAMETERS : 0, c == null ? null : c.snapshot());
    }

    private static long time(V2TIMConversation c) {
        return c.lastMessage == null ? 0 : c.lastMessage.timestamp;
    }
}
