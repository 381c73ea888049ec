package com.cydelor.advanceeditor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The advanced editor's stored flags.
 */
public class AppPreference {

    private static AppPreference instance = null;
    private final SharedPreferences prefs;

    private AppPreference(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("advance_editor", Context.MODE_PRIVATE);
    }

    public static synchronized AppPreference getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreference(context);
        }
        return instance;
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
