/** Stand-in for Walle's WalleChannelReader (not served here): builds here write no channel into the APK, so there is none to read. */
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {
    public static String getChannel(Context context) {
        return null;
    }
}
