/** Stand-in for picselect's LocalMedia (not served here): a picked picture: its file, type and compressed copy. */
package com.xueh.picselect.lib.entity;

public class LocalMedia {
    private String path, mimeType, cutPath, compressPath;
    private boolean cut, compressed;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Unlike the library, nothing here sets cut or cutPath: isCut() stays false, getCutPath()
     * null.
     */
    public boolean isCut() {
        return cut;
    }

    public String getCutPath() {
        return cutPath;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
