/*
 * Receives Firebase Cloud Messaging messages and, unless a static switch says to drop them, logs
 * their notification and data fields and hands each message to a new FireBaseNotifyManager on the
 * handler's thread. The switch is static, so a value set through the setter applies to every
 * instance of the service until it is set again.
 */
package com.cydelor.common.push.pushCore;

import android.os.Handler;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.utils.Logger;

public class MyFireBaseMessagingService extends FirebaseMessagingService {
    private final String TAG = "MyFireBaseMessagingService";
    /**
     * When true, onMessageReceived only records a push_discarded event and builds nothing; being
     * static, it can be set before any service instance exists.
     */
    private static boolean isDiscardedWhenRunning = false;

    private Handler mHandler;

    public static void setIsDiscardedWhenRunning(boolean discardedWhenRunning) {
        MyFireBaseMessagingService.isDiscardedWhenRunning = discardedWhenRunning;
    }

    public MyFireBaseMessagingService() {
        // A Handler made with no arguments binds to the looper of the constructing thread, so work
        // posted from onMessageReceived runs there rather than on the thread that delivered the
        // message.
        mHandler = new Handler();
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        Log.e("MyFireBaseMessage", "onMessageReceived");
        if (isDiscardedWhenRunning) {
            EventCollector.onEvent(getApplicationContext(), "push_discarded");
        } else {
            // Only logging sits inside the try, so a failure while reading fields is printed and
            // the message is still handed on below.
            try {
                RemoteMessage.Notification notification = remoteMessage.getNotification();
                if (null != notification) {
                    Logger.debug(TAG, "getNotification().getBody(): " + notification.getBody());
                    Logger.debug(TAG, "getNotification().getTitle(): " + notification.getTitle());
                }
                Logger.debug(TAG, "getData() actiontype: " + remoteMessage.getData().get("actionType"));
                Logger.debug(TAG, "getData() notifytype: " + remoteMessage.getData().get("notifyType"));
                Logger.debug(TAG, "getData() viewtype: " + remoteMessage.getData().get("viewType"));
                Logger.debug(TAG, "getData() weburl: " + remoteMessage.getData().get("webUrl"));
                Logger.debug(TAG, "getData() iconuri: " + remoteMessage.getData().get("iconUrl"));
                Logger.debug(TAG, "getData() imageuri: " + remoteMessage.getData().get("imageUrl"));
                Logger.debug(TAG, "getData() appactivity: " + remoteMessage.getData().get("appActivity"));
                Logger.debug(TAG, "getData() title: " + remoteMessage.getData().get("title"));
                Logger.debug(TAG, "getData() description: " + remoteMessage.getData().get("description"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Building the notification is deferred to the handler's thread; the message reaches
            // the runnable through the final parameter.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    new FireBaseNotifyManager(getApplicationContext(), remoteMessage);
                }
            });
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        Log.e("MyFireBaseMessage", "onDeleteMessages");
    }
}
