/*
 * Sets analytics user properties for Firebase and, when enabled, Facebook, and keeps counters and
 * identifiers in the "user_property_sp" SharedPreferences file. setProperty sends each value to
 * every enabled channel. The Facebook path wraps the value in a Bundle, sets the Facebook user ID
 * from a stored or newly obtained device id, and then sends the update. recordCount increments a
 * persisted counter and pushes the new total as a property. With the flags as initialised here,
 * Firebase calls go through and Facebook calls do nothing.
 */
package com.cydelor.justshot.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cydelor.appprefs.DeviceUtils;
import com.cydelor.appprefs.NetworkUtils;
import com.cydelor.common.utils.Logger;

public class UserPropertyManager {
    /**
     * Each public channel method checks its own flag again, so direct calls are gated the same way
     * as calls through setProperty.
     */
    private boolean firebaseEnabled = true;
    private boolean facebookEnabled = false;

    private static UserPropertyManager instance;

    private UserPropertyManager() {
    }

    public static UserPropertyManager getInstance() {
        if (instance == null) {
            instance = new UserPropertyManager();
        }
        return instance;
    }

    /**
     * 设置统计属性，适配 firebase、facebook，后续增加其他统计渠道只需在此方法新增判断即可
     */
    public void setProperty(Context context, String key, String value) {
        Logger.logDetail("UserPropertyManager", "setUserProperty: [" + key + " , " + value + "]");
        //记录 firebase properties
        if (firebaseEnabled) {
            setFirebaseProperty(context, key, value);
        }

        //记录 Facebook properties
        if (facebookEnabled) {
            setFacebookProperty(context, key, value);
        }
    }

    /**
     * 设置 firebase 统计属性
     */
    public void setFirebaseProperty(Context context, String key, String value) {
        if (firebaseEnabled) {
            FirebaseAnalytics.getInstance(context).setUserProperty(key, value);
        }
    }

    /**
     * 设置 Facebook 统计属性
     */
    public void setFacebookProperty(Context context, String key, String value) {
        if (facebookEnabled) {
            Bundle properties = new Bundle();
            properties.putString(key, value);
            sendFacebookProperties(context, properties);
        }
    }

    /**
     * 发送 Facebook 统计属性
     */
    public void sendFacebookProperties(Context context, Bundle properties) {
        if (facebookEnabled) {
            updateFacebookProperties(context, properties, null);
        }
    }


    /**
     * 发送 Facebook 统计属性
     */
    public void updateFacebookProperties(Context context, Bundle properties, GraphRequest.Callback callback) {
        if (facebookEnabled) {
            // The user ID is set before every properties update, so the properties are attached to
            // that id.
            initFacebookUserId(context);
            AppEventsLogger.updateUserProperties(properties, callback);
        }
    }

    /**
     * 初始化Facebook userId
     */
    private void initFacebookUserId(Context context) {
        // An empty stored value means no id has been saved yet. The first call gets one from
        // DeviceUtils and persists it, and later calls reuse the stored id.
        String deviceId = getDeviceId(context);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceUtils.getDeviceId(context);
            saveDeviceId(context, deviceId);
        }
        Logger.logDetail("UserPropertyManager", "deviceId： " + deviceId);
        AppEventsLogger.setUserID(deviceId);
    }

    /**
     * 累计次数并统计用户属性
     */
    public void recordCount(Context context, String eventName) {
        // Only these three event names are counted, and any other name changes nothing. The
        // preference keys differ from the property names; for example, "local_sticker_num" is
        // counted under key_sticker_download_total_num.
        if ("share_video_num".equals(eventName)) {
            int count = incrementVideoCount(context);
            setProperty(context, "share_video_num", count + "");
        } else if ("share_photo_num".equals(eventName)) {
            int count = incrementPhotoCount(context);
            setProperty(context, "share_photo_num", count + "");
        } else if ("local_sticker_num".equals(eventName)) {
            int count = incrementStickerDownloadCount(context);
            setProperty(context, "local_sticker_num", count + "");
        }
    }

    /**
     * 判断是否有版本升级
     * 没有值则保存版本号为新用户，有值则判断是否升级
     */
    public static String checkVersionUpdate(Context context) {
        // Returns "new", "update", or an empty string when the stored version is equal to or
        // higher than the built-in one.
        String updateStatus = "";
        int versionCode = getVersionCode(context);
        //version code is number
        int newVersionCode = Integer.valueOf("2.27.100396".replace(".", ""));
        // 0 is the getInt default, so it stands for no saved version.
        if (versionCode == 0) {
            //没有版本号，认为是新用户
            updateStatus = "new";
            saveVersionCode(context, newVersionCode);
        } else {
            // The stored code is overwritten only on "new" or "update", so later calls on the same
            // version return an empty string.
            if (versionCode < newVersionCode) {
                updateStatus = "update";
                saveVersionCode(context, newVersionCode);
            }
        }
        return updateStatus;
    }

    public static String getNetworkType(Context context) {
        String networkType = "";
        int netType = NetworkUtils.getNetworkType(context);
        // Maps NetworkUtils codes 1 to 4 onto labels. Any other code, including failures reported
        // as other values, becomes "Other".
        if (netType == 1) {
            networkType = "WIFI";
        } else if (netType == 4) {
            networkType = "4G";
        } else if (netType == 3) {
            networkType = "3G";
        } else if (netType == 2) {
            networkType = "2G";
        } else {
            networkType = "Other";
        }
        return networkType;
    }

    /**
     * 获取设备Id用于Facebook统计用户
     */
    public static String getDeviceId(Context context) {
        // Every helper here uses the same private preferences file, so the id, dates, version and
        // counters share one store.
        SharedPreferences sp = context.getSharedPreferences("user_property_sp", Context.MODE_PRIVATE);
        return sp.getString("key_device_unique_id", "");
    }

    /**
     * 保存设备Id用于Facebook统计用户
     */
    private static void saveDeviceId(Context context, String deviceId) {
        SharedPreferences.Editor sp = context.getSharedPreferences("user_property_sp", Context.MODE_PRIVATE).edit();
        sp.putString("key_device_unique_id", deviceId);
        sp.apply();
    }

    /**
     * 获取用户安装日期
     */
    public static String getInstallDate(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user_property_sp", Context.MODE_PRIVATE);
        // An empty string is returned when no install date has been saved.
        return sp.getString("key_device_install_date", "");
    }

    /**
     * 保存用户安装日期
     */
    public static void saveInstallDate(Context context, String date) {
        SharedPreferences.Editor sp = context.getSharedPreferences("user_property_sp", Context.MODE_PRIVATE).edit();
        sp.putString("key_device_install_date", date);
        sp.apply();
    }

    /**
     * 获取当前保存的版本号
     */
    private static int getVersionCode(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user_property_sp", Context.MODE_PRIVATE);
        return sp.getInt("key_app_version_code", 0);
    }

    /**
     * 记录当前版本号
     */
    private static void saveVersionCode(Context context, int versionCode) {
        SharedPreferences.Editor sp = context.getSharedPreferences("user_property_sp", Context.MODE_PRIVATE).edit();
        sp.putInt("key_app_version_code", versionCode);
        sp.apply();
    }

    /**
     * 累积保存视频总数
     */
    private static int incrementVideoCount(Context context) {
        // Reads, increments and applies the counter. apply updates the in-memory preferences at
        // once, so the next call sees the new value even before the disk write ends. Example: a
        // stored 4 is saved and returned as 5, and the first call ever returns 1.
        SharedPreferences sp = context.getSharedPreferences("user_property_sp", Context.MODE_PRIVATE);
        int countVideo = sp.getInt("key_video_total_num", 0);
        countVideo = countVideo + 1;

        SharedPreferences.Editor SPEdit = sp.edit();
        SPEdit.putInt("key_video_total_num", countVideo);
        SPEdit.apply();
        return countVideo;
    }

    /**
     * 累积保存照片总数
     */
    private static int incrementPhotoCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user_property_sp", Context.MODE_PRIVATE);
        int countPhoto = sp.getInt("key_photo_total_num", 0);
        countPhoto = countPhoto + 1;

        SharedPreferences.Editor SPEdit = sp.edit();
        SPEdit.putInt("key_photo_total_num", countPhoto);
        SPEdit.apply();
        return countPhoto;
    }

    /**
     * 累积使用下载贴纸总数
     */
    public static int incrementStickerDownloadCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences("user_property_sp", Context.MODE_PRIVATE);
        int countSticker = sp.getInt("key_sticker_download_total_num", 0);
        countSticker = countSticker + 1;

        SharedPreferences.Editor SPEdit = sp.edit();
        SPEdit.putInt("key_sticker_download_total_num", countSticker);
        SPEdit.apply();
        return countSticker;
    }
}
