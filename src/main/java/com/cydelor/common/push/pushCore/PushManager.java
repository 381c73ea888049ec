/*
 * Holds the push module's process-wide static state and subscribes the device to Firebase topics.
 * init must run first: it stores the context, activity name and icon ids, registers the
 * click/cancel and screen-on receivers, and starts the language and time-zone subscription. Before
 * init, the getters return an empty string or null. Topic work runs as CacheThreadPool tasks, and
 * each subscription compares the current value with the one kept in PushConfig, unsubscribing the
 * old topic and saving the new value when they differ.
 */
package com.cydelor.common.push.pushCore;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.cydelor.common.push.NotificationReceiver;
import com.cydelor.common.push.ScreenReceiver;
import com.cydelor.common.push.config.PushConfig;
import com.cydelor.common.push.util.CacheThreadPool;
import com.cydelor.common.utils.Logger;

import java.util.Calendar;
import java.util.Locale;

public class PushManager {
    public static Context mContext;
    public static String mMainActivityFullName = "";
    public static int mIconID;
    public static int mSmallIconID;

    public static String getmPackageName() {
        if (mContext == null) {
            return "";
        }
        return mContext.getPackageName();
    }

    public static Context getContext() {
        return mContext;
    }


    /**
     * Reads the label resource id from the application info. Any failure, such as a label given as
     * a literal string with resource id 0, is printed and the method returns an empty string.
     */
    public static String getAppName() {
        if(mContext!=null){
            try {
                PackageManager packageManager = mContext.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
                int labelRes = packageInfo.applicationInfo.labelRes;
                return mContext.getResources().getString(labelRes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * NotifyHelper checks this for null, so posting is skipped until init has set a context.
     */
    public static NotificationManager getNotificationManager(){
        if(mContext!=null){
            return ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE));
        }
        return null;
    }

    /**
     * 初始化
     * @param mContext applicationcontext
     * @param activityFullName 负责响应推送的页面的完整名
     * @param iconId 显示在通知栏上的图标的id
     */
    public static void init(Context mContext, String activityFullName, int iconId){
        // Uses the same icon as both the large and the small icon.
        init(mContext,activityFullName,iconId,iconId);
    }

    public static void init(Context mContext, String activityFullName, int iconID, int smallIconID) {
        PushManager.mContext = mContext;
        PushManager.mMainActivityFullName = activityFullName;
        PushManager.mIconID = iconID;
        PushManager.mSmallIconID = smallIconID;
        registerReceiver();
        registerLanguageAndTimeZone();
    }


    private static void registerLanguageAndTimeZone(){
        CacheThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mContext!=null){
                        String lastLanguage = PushConfig.getInstance().getLastLanguage();
                        String lastTimeZone = PushConfig.getInstance().getLastTimeZone();
                        String currentLanguage = Locale.getDefault().getLanguage();
                        String currentTimeZone = getTimeZone();
                        // Example: stored language en and current fr unsubscribes
                        // language_en_topic, saves fr and subscribes language_fr_topic. When
                        // nothing changed, the current topic is simply subscribed again.
                        if (currentLanguage != null && !currentLanguage.equals(lastLanguage)) {
                            FirebaseMessaging.getInstance().unsubscribeFromTopic("language_" + lastLanguage + "_topic");
                            PushConfig.getInstance().setLastLanguage(currentLanguage);
                        }
                        FirebaseMessaging.getInstance().subscribeToTopic("language_" + currentLanguage + "_topic");
                        Logger.debug("PushModule", "has subscribe language topic=language_" + currentLanguage + "_topic");

                        if (currentTimeZone != null && !currentTimeZone.equals(lastTimeZone)) {
                            FirebaseMessaging.getInstance().unsubscribeFromTopic("timezone_" + lastTimeZone + "_topic");
                            PushConfig.getInstance().setLastTimeZone(currentTimeZone);
                        }
                        FirebaseMessaging.getInstance().subscribeToTopic("timezone_" + currentTimeZone + "_topic");
                        Logger.debug("PushModule", "has subscribe timezone topic=timezone_" + currentTimeZone + "_topic");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * ZONE_OFFSET is the raw offset without daylight saving. Shifting the calendar back by it and
     * subtracting from the current time leaves that offset plus a few elapsed milliseconds, and
     * integer division truncates this to whole hours. Examples: UTC+8 gives 28,800,000 ms and
     * gmt8; UTC+5:30 gives 19,800,000 / 3,600,000 = 5 and gmt5.
     */
    public static String getTimeZone(){
        Calendar calendar = Calendar.getInstance();
        int zoneOffset = calendar.get(Calendar.ZONE_OFFSET); // 时区偏移量
        calendar.add(Calendar.MILLISECOND, -zoneOffset);
        Long timeWithOutZone = calendar.getTimeInMillis();
        Long timeNow = System.currentTimeMillis();
        long hourInTimeZone = (timeNow - timeWithOutZone) / (3600 * 1000);
        return hourInTimeZone >= 0 ? "gmt" + (int)hourInTimeZone : "gmt" + (int)hourInTimeZone;
    }

    /**
     * Action names are built from the package name plus fixed suffixes; both receivers are
     * registered on the stored context.
     */
    private static void registerReceiver(){
        if (mContext != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(mContext.getPackageName()+".push.click.action");
            intentFilter.addAction(mContext.getPackageName()+".push.cancel.action");
            BroadcastReceiver notificationReceiver = new NotificationReceiver();
            mContext.registerReceiver(notificationReceiver,intentFilter);

            IntentFilter topTriggerFilter = new IntentFilter();
            topTriggerFilter.addAction(Intent.ACTION_SCREEN_ON);
            BroadcastReceiver topReceiver = new ScreenReceiver();
            mContext.registerReceiver(topReceiver,topTriggerFilter);
        }
    }


    /**
     * 订阅国家
     * @param countryCode 国家代码
     */
    public static void registerCountryCode(final String countryCode){

        // Subscription work runs on a pool thread, not on the caller's thread.
        CacheThreadPool.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                String lastCountry = PushConfig.getInstance().getCountryCode();
                final String currentCountry = countryCode;

                // Example: stored US and new FR unsubscribes US_topic and saves FR. With no stored
                // code, nothing is unsubscribed or saved.
                if (lastCountry != null && !lastCountry.equals(currentCountry)) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(lastCountry + "_topic");
                    PushConfig.getInstance().saveCountryCode(currentCountry);
                }
                Task<Void> subscribe = FirebaseMessaging.getInstance().subscribeToTopic(currentCountry + "_topic");
                // Both listeners only log the outcome of the country subscription; the all_topic
                // subscription below starts without waiting for it.
                subscribe.addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Logger.debug("PushModule", "subscribe country topic onComplete=" + task.isComplete());
                    }
                });
                subscribe.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Logger.debug("PushModule", "subscribe country topic onFailure=" + e.getMessage());
                    }
                });
                FirebaseMessaging.getInstance().subscribeToTopic("all_topic");
                Logger.debug("PushModule", "has subscribe country topic=" + currentCountry + "_topic");
            }
        });


    }
}
