/*
 * Stand-in for the gallery's analytics tracker (an analytics facade, not rebuilt): writes each
 * event to the log and sends nothing.
 */
package com.melnetor.gallery.stat;

import android.content.Context;
import android.util.Log;

public class EventTracker {
    private static final String TAG = "GalleryEvent";

    public static void logEvent(Context context, String event) {
        Log.d(TAG, event);
    }

    public static void logEvent(Context context, String event, String key, String value) {
        Log.d(TAG, event + " " + key + "=" + value);
    }

    public static void onEvent(Context context, String event) {
        logEvent(context, event);
    }

    public static void track(Context context, String event) {
        logEvent(context, event);
    }

    public static void track(Context context, String event, String key, String value) {
        logEvent(context, event, key, value);
    }
}
