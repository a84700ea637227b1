/** Stand-in for Tencent IM's V2TIMSendCallback: a send result with upload progress (0-100). */
package com.tencent.imsdk.v2;

public interface V2TIMSendCallback<T> extends V2TIMValueCallback<T> {
    void onProgress(int progress);
}
