/*
 * Returns utilcode's default CacheDiskUtils instance, so all callers share one disk cache.
 */
package com.melsanor.melsanor_live_sdk.utils.blankjUtils;

import com.blankj.utilcode.util.CacheDiskUtils;

/**
 * 磁盘键值缓存：转调 utilcodex 的 CacheDiskUtils。
 */
public class CacheUtils {
    public static CacheDiskUtils getInstance() {
        return CacheDiskUtils.getInstance();
    }
}
