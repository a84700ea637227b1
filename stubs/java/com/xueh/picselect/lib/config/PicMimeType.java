/** Stand-in for picselect's PicMimeType (not served here): which media the gallery offers. */
package com.xueh.picselect.lib.config;

public final class PicMimeType {
    public static final int TYPE_ALL = 0, TYPE_IMAGE = 1;

    public static int ofImage() {
        return TYPE_IMAGE;
    }
}
