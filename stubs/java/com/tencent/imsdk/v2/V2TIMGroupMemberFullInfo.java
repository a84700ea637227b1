/** Stand-in for Tencent IM's V2TIMGroupMemberFullInfo: a group member as listed by getGroupMemberList. */
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberFullInfo extends V2TIMGroupMemberInfo {
}
