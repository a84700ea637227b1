/** Stand-in for Tencent IM's V2TIMFileElem: a file message; downloadFile copies the sent file to the given path. */
package com.tencent.imsdk.v2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class V2TIMFileElem extends V2TIMElem {
    String path;
    String fileName;
    long fileSize;

    public String getPath() {
        return path;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * Unlike the real SDK's server download with running progress, this stub copies the local path
     * and reports progress once, at the end.
     */
    public void downloadFile(String savePath, V2TIMDownloadCallback callback) {
        V2TIMElem.V2ProgressInfo info = new V2TIMElem.V2ProgressInfo();
        info.totalSize = fileSize;
        try {
            File dest = new File(savePath);
            if (dest.getParentFile() != null) dest.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(dest)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    info.currentSize += n;
                }
            }
            IMHost.post(() -> {
                callback.onProgress(info);
                callback.onSuccess();
            });
        } catch (Exception e) {
            IMHost.post(() -> callback.onError(6001, "download failed: " + e.getMessage()));
        }
    }
}
