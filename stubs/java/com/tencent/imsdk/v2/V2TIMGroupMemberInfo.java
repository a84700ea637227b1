/** Stand-in for Tencent IM's V2TIMGroupMemberInfo: a group member (id, nickname, name card, avatar). */
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberInfo {
    String userID;
    String nickName;
    String nameCard;
    String faceUrl;

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNameCard() {
        return nameCard;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
