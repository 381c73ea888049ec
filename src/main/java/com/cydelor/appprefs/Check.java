package com.cydelor.appprefs;

/**
 * Whether the app's view is shorter than the real screen, i.e. a navigation bar takes space.
 * The camera view records it; the navigation-bar height only counts on such a device.
 */
public class Check {
    private static boolean heightMismatch = true;

    public static void setHeightMismatch(boolean mismatch) {
        heightMismatch = mismatch;
    }

    public static boolean isSupportedDevice() {
        return heightMismatch;
    }
}
