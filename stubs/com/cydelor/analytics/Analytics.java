/*
 * Stand-in for the app's analytics facade (an analytics service, not rebuilt): keeps the events
 * logged in this process and sends nothing.
 */
package com.cydelor.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Analytics {
    private static final List<String> events = new ArrayList<>();

    public static synchronized void onEvent(Context context, String event, String key, String value) {
        events.add(event + "/" + key + "=" + value);
    }

    public static synchronized void onEvent(Context context, String event, Map<String, String> params) {
        events.add(event + "/" + params);
    }

    public static void logEvent(Context context, String event) {
        onEvent(context, event, new HashMap<String, String>());
    }

    public static void logEvent(Context context, String event, Map<String, String> params) {
        onEvent(context, event, params);
    }

    public static synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
