/*
 * Stand-in for the meme editor's analytics facade (an analytics service, not rebuilt): hands each
 * event to the app's one facade, com.cydelor.analytics.Analytics, which keeps it and sends nothing.
 */
package com.cydelor.statistics;

import android.content.Context;

import java.util.Map;

public class Analytics {

    public static void onEvent(Context context, String event) {
        com.cydelor.analytics.Analytics.onEvent(context, event, null, null);
    }

    public static void onEventWithParams(Context context, String event, Map<String, String> params) {
        for (Map.Entry<String, String> param : params.entrySet()) {
            com.cydelor.analytics.Analytics.onEvent(context, event, param.getKey(), param.getValue());
        }
    }
}
