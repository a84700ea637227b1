/** Stand-in for Tencent IM's V2TIMCallback (served imsdk needs native libraries and the cloud): a result with no value. */
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
