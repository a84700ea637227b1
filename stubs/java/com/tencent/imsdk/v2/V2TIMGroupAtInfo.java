/** Stand-in for Tencent IM's V2TIMGroupAtInfo: an unread group message (by seq) that mentions the user. */
package com.tencent.imsdk.v2;

import java.io.Serializable;

public class V2TIMGroupAtInfo implements Serializable {
    public static final int V2TIM_AT_UNKNOWN = 0;
    public static final int V2TIM_AT_ME = 1;
    public static final int V2TIM_AT_ALL = 2;
    public static final int V2TIM_AT_ALL_AT_ME = 3;

    long seq;
    int atType;

    public long getSeq() {
        return seq;
    }

    public int getAtType() {
        return atType;
    }
}
