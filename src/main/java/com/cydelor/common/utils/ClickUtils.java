package com.cydelor.common.utils;

import android.os.SystemClock;

/**
 * Guards controls against a double tap.
 */
public class ClickUtils {
    private static final long MIN_INTERVAL = 500;
    private static long lastClick = -MIN_INTERVAL;

    /** True when this click follows the last one within half a second. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now >= lastClick && now - lastClick < MIN_INTERVAL;
        lastClick = now;
        return fast;
    }
}
