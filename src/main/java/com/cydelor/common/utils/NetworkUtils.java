/*
 * Reports a network as available for any type appprefs returns other than 0.
 */
package com.cydelor.common.utils;

import android.content.Context;

/**
 * Whether any network is connected.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return com.cydelor.appprefs.NetworkUtils.getNetworkType(context) != 0;
    }
}
