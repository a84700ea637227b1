/** Stand-in for Tencent IM's V2TIMGroupInfo: a group's id, name and avatar; IMHost keeps its members in order and who may not speak. */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class V2TIMGroupInfo {
    String groupID;
    String groupName;
    String faceUrl;
    transient List<String> members = new ArrayList<>();
    transient Set<String> muted = new HashSet<>();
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
