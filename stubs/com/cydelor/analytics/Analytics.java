/*
 * Stand-in for the app's analytics facade (an analytics service, not rebuilt): keeps the events
 * logged in this process and sends nothing.
 */
package com.cydelor.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Analytics {
    private static final List<String> events = new ArrayList<>();

    public static synchronized void onEvent(Context context, String event, String key, String value) {
        events.add(event + "/" + key + "=" + value);
    }

    public static synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
