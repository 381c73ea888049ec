/*
 * Stand-in for Firebase Performance's AppStartTrace hooks (not served outside Google's own
 * repository): writes each start stage to the log and sends nothing.
 */
package com.google.firebase.perf.metrics;

import android.util.Log;

public class AppStartTrace {
    private static final String TAG = "AppStartTrace";

    public static void setLauncherActivityOnCreateTime(String activity) {
        Log.d(TAG, "onCreate " + activity);
    }

    public static void setLauncherActivityOnStartTime(String activity) {
        Log.d(TAG, "onStart " + activity);
    }

    public static void setLauncherActivityOnResumeTime(String activity) {
        Log.d(TAG, "onResume " + activity);
    }
}
