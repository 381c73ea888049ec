/*
 * Stand-in for the app's event collector (an analytics facade, not rebuilt): writes each event to
 * the log and sends nothing.
 */
package com.cydelor.common.eventcollector;

import android.content.Context;
import android.util.Log;

public class EventCollector {

    public static void onEvent(Context context, String event) {
        Log.d("EventCollector", event);
    }
}
