/*
 * Builds and posts one notification from a Firebase message, all within the constructor. A tap or
 * a dismissal sends a broadcast to this app's own package carrying the notification id, and
 * NotificationReceiver uses it to free the id and, for a tap, open a screen. NotifyHelper hands
 * out the ids, records which ones stay pinned, and receives the finished notification with the
 * message's actionType.
 */
package com.cydelor.common.push.pushCore;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Shows one push message as a notification: "title" and "description" from its data (else its
 * notification part), a tap opens "appActivity" (else the launcher) with "webUrl" as the "http"
 * extra, and notifyType "1" keeps it on top when the screen comes on.
 */
public class FireBaseNotifyManager {
    private static final String CHANNEL_ID = "push";

    public FireBaseNotifyManager(Context context, RemoteMessage message) {
        Map<String, String> data = message.getData();
        String title = data.get("title");
        String text = data.get("description");
        RemoteMessage.Notification notification = message.getNotification();
        // The notification part is used only when the data has no title, and then its body also
        // replaces the data description, even a description that was set.
        if (TextUtils.isEmpty(title) && notification != null) {
            title = notification.getTitle();
            text = notification.getBody();
        }
        // A title that is still empty falls back to the app name.
        if (TextUtils.isEmpty(title)) {
            title = PushManager.getAppName();
        }
        String activity = data.get("appActivity");
        NotifyHelper helper = NotifyHelper.getInstance();
        int id = helper.getNextNotifyId();
        // A missing appActivity is stored as the launcher's class name, so NotificationReceiver
        // gets a class either way; webUrl may be null.
        Intent click = action(context, ".push.click.action", id)
                .putExtra("appActivity", TextUtils.isEmpty(activity) ? PushManager.mMainActivityFullName : activity)
                .putExtra("http", data.get("webUrl")).putExtra("text", title);
        NotificationManager manager = PushManager.getNotificationManager();
        // Channels exist only from API 26 on; creating the same channel id again updates that
        // channel instead of adding a new one.
        if (Build.VERSION.SDK_INT >= 26 && manager != null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, PushManager.getAppName(), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Using the id as the request code keeps the PendingIntents of different notifications
        // apart, and FLAG_UPDATE_CURRENT replaces the extras when an id comes back.
        Notification shown = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(PushManager.mSmallIconID)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), PushManager.mIconID))
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, click, PendingIntent.FLAG_UPDATE_CURRENT))
                .setDeleteIntent(PendingIntent.getBroadcast(context, id, action(context, ".push.cancel.action", id), PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        // Only the exact string "1" pins the notification; any other value, or none, removes the
        // id from the pinned set.
        if ("1".equals(data.get("notifyType"))) {
            helper.addKeepTopId(id);
        } else {
            helper.removeTopId(id);
        }
        helper.notify(id, shown, data.get("actionType"));
    }

    private static Intent action(Context context, String action, int id) {
        // setPackage limits the broadcast to this app's own receivers; the action is the package
        // name plus a suffix such as .push.click.action.
        return new Intent(context.getPackageName() + action).setPackage(context.getPackageName()).putExtra("notifyId", id);
    }
}
