/*
 * Stand-in for the Facebook SDK's AppEventsLogger (an analytics service, not rebuilt): keeps the
 * user id and properties locally and sends nothing.
 */
package com.facebook.appevents;

import android.os.Bundle;

import com.facebook.GraphRequest;

public class AppEventsLogger {
    private static String userId;
    private static Bundle userProperties;

    public static void setUserID(String id) {
        userId = id;
    }

    public static String getUserID() {
        return userId;
    }

    public static void updateUserProperties(Bundle properties, GraphRequest.Callback callback) {
        userProperties = properties;
    }
}
