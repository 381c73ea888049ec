/*
 * Stand-in for the editor's analytics tracker (an analytics facade, not rebuilt): every form of
 * event goes to the app's EventCollector stand-in, which logs it; nothing is sent.
 */
package com.cydelor.advanceditor.editbase.event;

import android.content.Context;

import com.cydelor.common.eventcollector.EventCollector;

import java.util.Map;

public class EventTracker extends EventCollector {

    public static void onEvent(Context context, String event, Map<String, String> params) {
        onEvent(context, event + " " + params);
    }

    public static void onEvent(Context context, String event, String key, String value) {
        onEvent(context, event + " {" + key + "=" + value + "}");
    }

    public static void trackEvent(Context context, String event, String key, String value) {
        onEvent(context, event, key, value);
    }

    public static void track(Context context, String event, Map<String, String> params) {
        onEvent(context, event, params);
    }

    public static String getCategoryName(int category) {
        return "category" + category;
    }
}
