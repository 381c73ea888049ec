package com.cydelor.common.utils;

import android.util.Log;

/**
 * The debug switch. A failed assertion throws in a debug run and is only logged otherwise.
 */
public class DebugUtil {
    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void assertTrue(boolean condition) {
        if (!condition) {
            if (debug) {
                throw new AssertionError();
            }
            Log.e("DebugUtil", "assertion failed", new Throwable());
        }
    }
}
