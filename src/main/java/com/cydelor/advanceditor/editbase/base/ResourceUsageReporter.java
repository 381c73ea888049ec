package com.cydelor.advanceditor.editbase.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydelor.advanceditor.editbase.EditConfig;

/**
 * Records the shop resources that are installed, by category and name, across starts.
 */
public class ResourceUsageReporter {

    public static boolean isRecorded(int category, String name) {
        return prefs().contains(category + "/" + name);
    }

    public static void addRecord(int shopType, int category, String name) {
        prefs().edit().putInt(category + "/" + name, shopType).apply();
    }

    public static void removeRecord(int shopType, int category, String name) {
        prefs().edit().remove(category + "/" + name).apply();
    }

    private static SharedPreferences prefs() {
        return EditConfig.getInstance().context.getSharedPreferences("resource_records", Context.MODE_PRIVATE);
    }
}
