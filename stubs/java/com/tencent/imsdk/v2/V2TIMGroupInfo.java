/** Stand-in for Tencent IM's V2TIMGroupInfo: a group's id, name and avatar; IMHost keeps its members in order. */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMGroupInfo {
    String groupID;
    String groupName;
    String faceUrl;
    transient List<String> members = new ArrayList<>();
    transient long lastSeq;

    public String getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getMemberCount() {
        return members.size();
    }
}
