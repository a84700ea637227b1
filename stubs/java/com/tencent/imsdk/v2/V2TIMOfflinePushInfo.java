/** Stand-in for Tencent IM's V2TIMOfflinePushInfo: the in-memory IM pushes nothing offline. */
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushInfo {
}
