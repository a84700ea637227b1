/** Stand-in for Tencent IM's V2TIMImageElem: the image of an image message, as a local path or URL. */
package com.tencent.imsdk.v2;

public class V2TIMImageElem extends V2TIMElem {
    String path;

    public String getPath() {
        return path;
    }
}
