package com.cydelor.appprefs;

import android.content.Context;

/**
 * Small helpers of the settings screens.
 */
public class FileTextReader {

    /** True when a network is connected (NetworkUtils sees one of its types). */
    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.getNetworkType(context) != 0;
    }
}
