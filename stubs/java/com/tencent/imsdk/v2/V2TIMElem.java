/** Stand-in for Tencent IM's V2TIMElem: base of a message's content elements; V2ProgressInfo reports download bytes. */
package com.tencent.imsdk.v2;

public class V2TIMElem {
    public static class V2ProgressInfo {
        long currentSize;
        long totalSize;

        public long getCurrentSize() {
            return currentSize;
        }

        public long getTotalSize() {
            return totalSize;
        }
    }
}
