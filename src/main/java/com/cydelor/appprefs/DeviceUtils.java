package com.cydelor.appprefs;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's id for analytics: its Android id.
 */
public class DeviceUtils {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
