/** Stand-in for Tencent IM's V2TIMGroupMemberChangeInfo: a member's changed group info (the in-memory IM makes none). */
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberChangeInfo {
}
