/** Stand-in for TUIKit's ContactItemBean: a contact row (id, nickname, name card, avatar). */
package com.tencent.qcloud.tim.uikit.modules.contact;

import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;

public class ContactItemBean {
    private String id;
    private String nickname;
    private String remark;
    private String avatarurl;

    public ContactItemBean covertTIMGroupMemberFullInfo(V2TIMGroupMemberFullInfo member) {
        id = member.getUserID();
        nickname = member.getNickName();
        remark = member.getNameCard();
        avatarurl = member.getFaceUrl();
        return this;
    }

    public String getId() {
        return id;
    }

    public String getAvatarurl() {
        return avatarurl;
    }

    /** The name card, else the nickname, else the id. */
    public String getDisplayName() {
        if (remark != null && !remark.isEmpty()) return remark;
        return nickname != null && !nickname.isEmpty() ? nickname : id;
    }
}
