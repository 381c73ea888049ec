/*
 * Stand-in for bzmedia's logger (native media library): writes to logcat.
 */
package com.cydelor.bzmedia.utils;

import android.util.Log;

public class BZLogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
