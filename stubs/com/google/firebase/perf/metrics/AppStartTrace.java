/*
 * Stand-in for Firebase Performance's AppStartTrace, whose calls its Gradle plugin puts into each
 * screen's lifecycle: records the last time reported for each screen and sends nothing.
 */
package com.google.firebase.perf.metrics;

import java.util.HashMap;
import java.util.Map;

public class AppStartTrace {
    private static final Map<String, Long> times = new HashMap<>();

    public static void setLauncherActivityOnCreateTime(String activity) {
        times.put(activity + ":create", System.currentTimeMillis());
    }

    public static void setLauncherActivityOnStartTime(String activity) {
        times.put(activity + ":start", System.currentTimeMillis());
    }

    public static void setLauncherActivityOnResumeTime(String activity) {
        times.put(activity + ":resume", System.currentTimeMillis());
    }
}
