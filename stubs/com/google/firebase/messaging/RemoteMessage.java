/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: the message's extras as delivered to the
 * service; "gcm.notification.title" and "gcm.notification.body" make its notification part, the
 * other string extras its data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * This stub puts every string extra other than the title and body into the data map; Firebase
 * instead leaves out reserved keys such as "from" and those starting with "google." or "gcm.".
 */
public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        String title = null;
        String body = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if ("gcm.notification.title".equals(key)) {
                    title = (String) value;
                } else if ("gcm.notification.body".equals(key)) {
                    body = (String) value;
                } else if (value instanceof String) {
                    data.put(key, (String) value);
                }
            }
        }
        notification = title == null && body == null ? null : new Notification(title, body);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
