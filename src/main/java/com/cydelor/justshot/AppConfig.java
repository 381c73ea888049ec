/*
 * Process-wide singleton holding screen, notch and locale values plus helpers over the
 * "config_pref" SharedPreferences file. The public context field must be assigned before saveLong,
 * checkAndUpdateVersion or getVersionCode, because they dereference it. saveInt and loadInt
 * instead use the context passed to them on each call. Version checking depends on getVersionCode
 * reloading package info, which also fills versionName.
 */
package com.cydelor.justshot;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Locale;

public class AppConfig {
    /**
     * Created lazily by getInstance with no synchronization, so the first call should come from a
     * single thread.
     */
    private static AppConfig instance = null;

    private ArrayList<Uri> selectedUris = new ArrayList<Uri>();

    public static String defaultChannel;

    public static String defaultSourceTag;
    public static String defaultPackageTag;

    public Context context = null;
    /**
     * Cached on first use by saveLong or checkAndUpdateVersion; it points at the same file that
     * saveInt and loadInt open each time.
     */
    private SharedPreferences prefs = null;
    private String versionName = null;
    /**
     * Stays -1 until loadPackageInfo succeeds.
     */
    private int versionCode = -1;

    public String country = null;


    public static AppConfig getInstance() {
        if (instance == null)
            instance = new AppConfig();
        return instance;
    }
    public void clearSelectedUris(){
        selectedUris.clear();
    }

    private boolean notchScreen;
    private int statusBarHeight;
    public int beautyLevel;
    public int screenWidth;
    public int screenHeight;
    public int realScreenHeight;
    private final String beautyLevelKey = "seekbar_beauty_level";
    private final String slimFaceLevelKey = "seekbar_slim_face_level";
    private final String enlargeEyeLevelKey = "seekbar_enlarge_eye_level";
    /**
     * Read once when the singleton is built, so later locale changes are not reflected here.
     */
    public final String language = Locale.getDefault().getLanguage();

    private AppConfig() {
        this.country = Locale.getDefault().getCountry();
    }
    public void saveLong(String key, long value) {
        if (null == prefs) {
            prefs = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public boolean isNotchScreen() {
        return this.notchScreen;
    }

    public void setNotchScreen(boolean enable) {
        this.notchScreen = enable;
    }

    public int getStatusBarHeight() {
        // Returns 0 on a screen without a notch, whatever height was stored.
        return !this.notchScreen ? 0 : this.statusBarHeight;
    }

    /**
     * Where content starts below the top of the screen: the status bar spacer's height.
     */
    public int getTopOffset() {
        return getStatusBarHeight();
    }

    public void setStatusBarHeight(int level) {
        this.statusBarHeight = level;
    }

    public void setReservedLevel(int reservedLevel) {

    }

    /**
     * Stores versionName minus its ".<versionCode>" suffix under key + "LikeApp" and returns true
     * when that differs from the stored value, including the first run. Example: versionName
     * "2.3.15" with versionCode 15 gives "2.3". If the stored value is "2.2", it writes "2.3" and
     * returns true.
     */
    public boolean checkAndUpdateVersion(String key) {
        boolean isChange = false;
        if (null == prefs) {
            prefs = context.getSharedPreferences("config_pref", Context.MODE_PRIVATE);
        }
        String cacheVersion = prefs.getString(key + "LikeApp", "");
        // Delete version code from versionName
        String tail = "." + getVersionCode();
        // String.replace removes every occurrence of the tail, not just a trailing one.
        String versionNameTemp = versionName.replace(tail, "");
        if (!versionNameTemp.equals(cacheVersion)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key + "LikeApp", versionNameTemp);
            editor.apply();
            isChange = true;
        }
        return isChange;
    }

    public int getVersionCode() {
        loadPackageInfo();
        return versionCode;
    }

    /**
     * On NameNotFoundException, versionCode and versionName keep their previous values.
     */
    private void loadPackageInfo() {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            this.versionCode = info.versionCode;
            this.versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    public void saveInt(Context con, String key, int value) {
        SharedPreferences pre = con.getSharedPreferences(
                "config_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putInt(key, value);
        editor.apply();
    }
    public int loadInt(Context con, String key, int def) {
        SharedPreferences pre = con.getSharedPreferences(
                "config_pref", Context.MODE_PRIVATE);
        return pre.getInt(key, def);
    }
}
