package com.cydelor.mediabridgelib.util;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Times named stretches of work: stopLogTime logs the milliseconds since startLogTime of the same
 * tag.
 */
public class LogUtil {
    private static final String TAG = "LogTime";
    private static final Map<String, Long> startTimes = new ConcurrentHashMap<>();

    public static void startLogTime(String tag) {
        startTimes.put(tag, System.nanoTime());
    }

    public static void stopLogTime(String tag) {
        Long start = startTimes.remove(tag);
        if (start != null) {
            Log.d(TAG, tag + " cost " + (System.nanoTime() - start) / 1000000f + " ms");
        }
    }
}
