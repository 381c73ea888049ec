/*
 * Lazily creates one shared wrapper around AppPreference and forwards boolean writes to it.
 */
package com.cydelor.advanceditor.photoedit.stamp;

import android.content.Context;

import com.cydelor.advanceeditor.AppPreference;

/**
 * The photo edit tools' name for the editor's stored flags (AppPreference).
 */
public class PhotoEditManager {

    private static PhotoEditManager instance = null;
    private final AppPreference preference;

    private PhotoEditManager(Context context) {
        preference = AppPreference.getInstance(context);
    }

    /**
     * Synchronized so two first calls cannot build two instances. Only the first call's Context
     * reaches AppPreference; later ones are ignored.
     */
    public static synchronized PhotoEditManager getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoEditManager(context);
        }
        return instance;
    }

    public void putBoolean(String key, boolean value) {
        preference.putBoolean(key, value);
    }
}
