/** Stand-in for Tencent IM's V2TIMMessageReceipt: the peer has read the C2C messages up to a time (seconds). */
package com.tencent.imsdk.v2;

public class V2TIMMessageReceipt {
    String userID;
    long timestamp;

    public String getUserID() {
        return userID;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
