/*
 * Passes file lookup, existence checks, deletion and size text through to utilcode's FileUtils.
 */
package com.melsanor.melsanor_live_sdk.utils.blankjUtils;

import java.io.File;

/**
 * 转调 utilcodex 的 FileUtils。
 */
public class FileUtils {
    public static File getFileByPath(String filePath) {
        return com.blankj.utilcode.util.FileUtils.getFileByPath(filePath);
    }

    public static boolean isFileExists(File file) {
        return com.blankj.utilcode.util.FileUtils.isFileExists(file);
    }

    public static boolean isFileExists(String filePath) {
        return com.blankj.utilcode.util.FileUtils.isFileExists(filePath);
    }

    /**
     * deleteDir and deleteFile both call the same delete, which removes a file or a directory tree
     * alike.
     */
    public static boolean deleteDir(String dirPath) {
        return com.blankj.utilcode.util.FileUtils.delete(dirPath);
    }

    public static boolean deleteFile(String filePath) {
        return com.blankj.utilcode.util.FileUtils.delete(filePath);
    }

    /**
     * Returns a formatted, human-readable size string, not a byte count.
     */
    public static String getFileSize(String filePath) {
        return com.blankj.utilcode.util.FileUtils.getSize(filePath);
    }
}
