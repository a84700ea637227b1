/** Stand-in for Tencent IM's V2TIMGroupManager: the logged-in user's groups and their members, paged. */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMGroupManager {
    public void getJoinedGroupList(V2TIMValueCallback<List<V2TIMGroupInfo>> callback) {
        List<V2TIMGroupInfo> list = new ArrayList<>();
        for (V2TIMGroupInfo g : IMHost.groups.values()) if (IMHost.isMember(g)) list.add(g);
        IMHost.done(callback, IMHost.loggedIn() ? 0 : IMHost.ERR_NOT_LOGGED_IN, list);
    }

    /** A page of members from nextSeq (0 = the first); the result's nextSeq is 0 after the last page. */
    public void getGroupMemberList(String groupID, int filter, long nextSeq, V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        V2TIMGroupInfo g = groupID == null ? null : IMHost.groups.get(groupID);
        if (!IMHost.loggedIn() || g == null) {
            IMHost.done(callback, IMHost.loggedIn() ? IMHost.ERR_GROUP_NOT_FOUND : IMHost.ERR_NOT_LOGGED_IN, null);
            return;
        }
        int from = (int) Math.min(nextSeq, g.members.size());
        int to = Math.min(g.members.size(), from + IMHost.MEMBER_PAGE);
        V2TIMGroupMemberInfoResult r = new V2TIMGroupMemberInfoResult();
        for (String id : g.members.subList(from, to)) r.memberInfoList.add(IMHost.member(id));
        r.nextSeq = to < g.members.size() ? to : 0;
        IMHost.done(callback, 0, r);
    }
}
