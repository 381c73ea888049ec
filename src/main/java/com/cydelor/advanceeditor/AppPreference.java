package com.cydelor.advanceeditor;

import android.content.Context;

import com.cydelor.advanceditor.editbase.EditConfig;

/**
 * The advanced editor's stored flags, kept in EditConfig's store, where the editor reads them.
 */
public class AppPreference {

    private static AppPreference instance = null;

    public static synchronized AppPreference getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreference();
        }
        return instance;
    }

    public void putBoolean(String key, boolean value) {
        EditConfig.getInstance().putBoolean(key, value);
    }
}
