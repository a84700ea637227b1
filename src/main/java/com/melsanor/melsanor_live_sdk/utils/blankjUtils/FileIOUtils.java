/*
 * Thin pass-throughs to utilcode's FileIOUtils for reading a whole file as a string and writing a
 * byte array through a stream.
 */
package com.melsanor.melsanor_live_sdk.utils.blankjUtils;

/**
 * 转调 utilcodex 的 FileIOUtils。
 */
public class FileIOUtils {
    public static String readFile2String(String filePath) {
        return com.blankj.utilcode.util.FileIOUtils.readFile2String(filePath);
    }

    public static boolean writeFileFromBytesByStream(String filePath, byte[] bytes) {
        return com.blankj.utilcode.util.FileIOUtils.writeFileFromBytesByStream(filePath, bytes);
    }
}
