package com.cydelor.justshot.menu;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which "new" badges the user has seen: a badge is shown until it is marked.
 */
public class NewIconStore {
    private final SharedPreferences prefs;

    private NewIconStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("new_icon_store", Context.MODE_PRIVATE);
    }

    public static NewIconStore getInstance(Context context) {
        return new NewIconStore(context);
    }

    /** Whether the badge of the item is still to be shown. */
    public boolean isShown(String prefix, int id) {
        return !prefs.getBoolean(prefix + id, false);
    }

    public void markShown(String prefix, int id) {
        prefs.edit().putBoolean(prefix + id, true).apply();
    }
}
