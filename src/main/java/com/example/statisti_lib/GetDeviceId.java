/*
 * Returns the device's ANDROID_ID from the secure settings, or an empty string when the lookup
 * gives null.
 */
package com.example.statisti_lib;

import android.content.Context;
import android.provider.Settings;

public class GetDeviceId {

    /** The device's ANDROID_ID. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
