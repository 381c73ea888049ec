package com.cydelor.advanceditor.editbase.util;

import android.content.Context;

/**
 * Flags the editor sets once something happened (e.g. a stamp pack was installed).
 */
public class EditPrefUtil {

    public static void setFlag(Context context, String key) {
        context.getSharedPreferences("edit_flags", Context.MODE_PRIVATE).edit().putBoolean(key, true).apply();
    }
}
