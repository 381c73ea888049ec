/*
 * Exercises the push path from message to notification: a data message is put in a Firebase
 * messaging intent, resolved through the manifest to MyFireBaseMessagingService and started as
 * that service, after which the shadow NotificationManager is read back. Notifications are found
 * by title, and a tap sends the content PendingIntent and returns the next activity the
 * application was asked to start. Further tests cover the limit on shown notifications, the
 * re-post of a pinned one when the screen turns on, and topic subscriptions that follow the
 * language, time zone and country code. await polls, because subscriptions and re-posts complete
 * asynchronously.
 */
package com.cydelor.common.push.pushCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.cydelor.common.push.config.PushConfig;
import com.cydelor.justshot.R;
import com.cydelor.justshot.SettingWebActivity;
import com.cydelor.justshot.camera.CameraActivity;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Delivers a message to the service that the manifest declares for the messaging event. */
    private void deliver(String... keysAndValues) {
        // The action is the one Firebase uses for delivered messages; setPackage keeps resolution
        // within this app.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Arguments alternate key and value, so the count must be even.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        ResolveInfo service = app.getPackageManager().resolveService(intent, 0);
        // Fails here if the manifest stops routing the messaging action to this service.
        assertEquals(MyFireBaseMessagingService.class.getName(), service.serviceInfo.name);
        // Runs onStartCommand with flags 0 and start id 1, then drains the main looper for the
        // work it posts.
        Robolectric.buildService(MyFireBaseMessagingService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification shown(String title) {
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // String.valueOf turns a missing title into "null", which simply does not match.
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        // No notification has that title; callers use the result directly, so a missing
        // notification fails with a null dereference.
        return null;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }

    private Intent tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null if the tap started no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Five-second deadline; each round drains the main looper and then sleeps 10 ms so
        // background threads can post their results.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void aMessageShowsItsNotificationAndATapOpensItsScreenOrTheLauncher() throws Exception {
        // appActivity names the screen to open, and webUrl reaches it as the "http" extra.
        deliver("title", "Sale", "description", "New stickers", "appActivity", SettingWebActivity.class.getName(),
                "webUrl", "https://example.com/sale");
        Notification sale = shown("Sale");
        assertEquals("New stickers", String.valueOf(sale.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent opened = tap(sale);
        assertEquals(SettingWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://example.com/sale", opened.getStringExtra("http"));

        deliver("title", "Hello");
        // Without appActivity, or naming a class that does not exist, the tap opens
        // CameraActivity, the class given to PushManager.init.
        assertEquals(CameraActivity.class.getName(), tap(shown("Hello")).getComponent().getClassName());
        deliver("title", "Elsewhere", "appActivity", "com.example.Missing");
        assertEquals(CameraActivity.class.getName(), tap(shown("Elsewhere")).getComponent().getClassName());
    }

    @Test
    public void fiveNotificationsAreKeptAndADismissedOneFreesItsPlace() throws Exception {
        for (int i = 1; i <= 6; i++) {
            deliver("title", "m" + i);
        }
        // Six messages leave five notifications, and the oldest, m1, is the one dropped.
        assertEquals(5, titles().size());
        assertFalse(titles().contains("m1"));

        Notification m3 = shown("m3");
        // Finds the id m3 is posted under and cancels it as a user dismissal would, then fires its
        // delete intent so the helper frees that place.
        for (int id : NotifyHelper.getInstance().NOTIFY_IDS) {
            if (shadowOf(manager).getNotification(id) == m3) {
                manager.cancel(id);
            }
        }
        m3.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // With m3's place free, m7 fills it and m2 stays: still five.
        deliver("title", "m7");
        assertEquals(5, titles().size());
        assertTrue(titles().contains("m2"));
        assertTrue(titles().contains("m7"));
    }

    @Test
    public void screenOnShowsThePinnedNotificationAgain() throws Exception {
        // notifyType "1" marks this notification as pinned.
        deliver("title", "pinned", "notifyType", "1");
        deliver("title", "plain");
        final long pinnedWhen = shown("pinned").when;
        final long plainWhen = shown("plain").when;
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Screen-on re-posts the pinned notification with a new when, while the plain one keeps
        // its time.
        await(() -> shown("pinned").when != pinnedWhen);
        assertEquals(plainWhen, shown("plain").when);
    }

    @Test
    public void topicsFollowTheLanguageTimeZoneAndCountry() throws Exception {
        final FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        final String language = Locale.getDefault().getLanguage();
        // Picks a language different from the current one.
        final String other = "de".equals(language) ? "fr" : "de";
        // The recorded time zone stays empty until the first topic setup has run.
        await(() -> !PushConfig.getInstance().getLastTimeZone().isEmpty());
        assertTrue(messaging.isSubscribed("language_" + language + "_topic"));
        await(() -> messaging.isSubscribed("timezone_" + PushManager.getTimeZone() + "_topic"));

        Locale start = Locale.getDefault();
        try {
            Locale.setDefault(new Locale(other));
            // Running init again after the locale change swaps the language topic.
            PushManager.init(app, CameraActivity.class.getName(), R.drawable.ic_launcher);
            await(() -> messaging.isSubscribed("language_" + other + "_topic")
                    && !messaging.isSubscribed("language_" + language + "_topic"));
        } finally {
            // Restores the default locale so later tests see the original.
            Locale.setDefault(start);
        }

        // A country code subscribes its own topic and all_topic; registering another replaces the
        // old country topic.
        PushManager.registerCountryCode("us");
        await(() -> messaging.isSubscribed("us_topic") && messaging.isSubscribed("all_topic"));
        PushManager.registerCountryCode("fr");
        await(() -> messaging.isSubscribed("fr_topic") && !messaging.isSubscribed("us_topic"));
    }
}
