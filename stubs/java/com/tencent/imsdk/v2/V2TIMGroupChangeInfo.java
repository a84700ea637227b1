/** Stand-in for Tencent IM's V2TIMGroupChangeInfo: one changed group field (1 name, 2 introduction, 3 notice, 4 avatar, 5 owner). */
package com.tencent.imsdk.v2;

public class V2TIMGroupChangeInfo {
    int type;
    String value;

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
