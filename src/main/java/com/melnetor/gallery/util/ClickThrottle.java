/*
 * Rate-limits actions across the process: returns true and records the time only when more than
 * 1000 ms passed since the last accepted call.
 */
package com.melnetor.gallery.util;

public class ClickThrottle {
    private static boolean initialized = false;
    private static long lastCallMillis;
    public synchronized static boolean allowOncePerSecond() {
        long now = System.currentTimeMillis();
        if (now - lastCallMillis > 1000) {
            lastCallMillis = now;
            return true;
        } else {
            return false;
        }
    }
}
