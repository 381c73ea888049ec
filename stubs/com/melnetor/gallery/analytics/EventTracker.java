/*
 * Stand-in for the photo browser's analytics tracker (an analytics facade, not rebuilt): writes
 * each event to the log and sends nothing.
 */
package com.melnetor.gallery.analytics;

import android.content.Context;
import android.util.Log;

public class EventTracker {

    public static void onEvent(Context context, String event) {
        Log.d("BrowseEvent", event);
    }
}
