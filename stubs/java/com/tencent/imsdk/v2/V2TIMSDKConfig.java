/** Stand-in for Tencent IM's V2TIMSDKConfig: the in-memory IM has nothing to configure. */
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
}
