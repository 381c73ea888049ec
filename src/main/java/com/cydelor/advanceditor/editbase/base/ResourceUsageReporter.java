/*
 * Keeps one SharedPreferences entry per installed resource under the key "category/name", whose
 * value is the shop type. Every add or report method writes through addRecord, so a second call
 * for the same key overwrites the stored type. Every call reads EditConfig.getInstance().context,
 * so that context must be set first.
 */
package com.cydelor.advanceditor.editbase.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydelor.advanceditor.editbase.EditConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the shop resources that are installed, by category and name, across starts.
 */
public class ResourceUsageReporter {

    /**
     * This is true for any stored entry, even one whose shop type is 0.
     */
    public static boolean isRecorded(int category, String name) {
        return prefs().contains(category + "/" + name);
    }

    public static void addRecord(int shopType, int category, String name) {
        prefs().edit().putInt(category + "/" + name, shopType).apply();
    }

    /**
     * The key is formed from category and name only, so the shop type plays no part in which entry
     * is removed.
     */
    public static void removeRecord(int shopType, int category, String name) {
        prefs().edit().remove(category + "/" + name).apply();
    }

    public static void recordUsage(int shopType, int category, String name) {
        addRecord(shopType, category, name);
    }

    public static void reportResourceUsed(int shopType, int category, String name) {
        addRecord(shopType, category, name);
    }

    public static void reportUsage(int shopType, int category, String name) {
        addRecord(shopType, category, name);
    }

    /** The recorded shop type of an installed resource: 1 locked, 2 paid; 0 free or unknown. */
    public static int getResourceState(int category, String name) {
        // This also returns 0 when no entry exists, so isRecorded is needed to tell an absent
        // resource from one stored with type 0.
        return prefs().getInt(category + "/" + name, 0);
    }

    public static int getUsageState(int category, String name) {
        return getResourceState(category, name);
    }

    public static String[] getNamesByCategory(int category) {
        List<String> names = new ArrayList<>();
        for (String key : prefs().getAll().keySet()) {
            // The prefix includes the slash, so category 3 matches "3/neon" but not "30/neon".
            if (key.startsWith(category + "/")) {
                // The cut is at the first slash, so a name that itself contains slashes comes back
                // whole.
                names.add(key.substring(key.indexOf('/') + 1));
            }
        }
        return names.toArray(new String[0]);
    }

    private static SharedPreferences prefs() {
        return EditConfig.getInstance().context.getSharedPreferences("resource_records", Context.MODE_PRIVATE);
    }
}
