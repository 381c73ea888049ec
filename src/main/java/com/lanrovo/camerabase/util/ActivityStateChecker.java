package com.lanrovo.camerabase.util;

import android.app.Activity;

/**
 * Tells whether an Activity can still host a camera.
 */
public class ActivityStateChecker {

    /**
     * True for an Activity that is neither finishing nor destroyed.
     */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isActivityValid(Activity activity) {
        return isActivityAlive(activity);
    }
}
