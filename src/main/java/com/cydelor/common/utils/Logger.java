package com.cydelor.common.utils;

import android.util.Log;

/**
 * Logcat facade. d/log/debug write at debug level, info at info level, error at error level.
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void logDetail(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    private static final java.util.Map<String, Long> beginTimes = new java.util.HashMap<>();

    /**
     * Starts timing the named span; end logs how long it took.
     */
    public static synchronized void begin(String name) {
        beginTimes.put(name, System.currentTimeMillis());
    }

    public static synchronized void end(String name) {
        Long start = beginTimes.remove(name);
        if (start != null) {
            d(name, "took " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
