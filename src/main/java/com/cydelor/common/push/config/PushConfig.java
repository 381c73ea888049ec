/*
 * A singleton over the "push_config" preferences. Each getter returns "" for a key that was never
 * saved, and each setter writes in the background with apply, so a read right after a write
 * already sees the new value. Every call asks PushManager for its context, so PushManager must
 * have one before this is used.
 */
package com.cydelor.common.push.config;

import android.content.SharedPreferences;

import com.cydelor.common.push.pushCore.PushManager;

/**
 * The language, time zone and country whose push topics the device is subscribed to, kept in the
 * "push_config" preferences of PushManager's context.
 */
public class PushConfig {
    private static final PushConfig instance = new PushConfig();

    public static PushConfig getInstance() {
        return instance;
    }

    /**
     * Mode 0 is MODE_PRIVATE; the preferences are looked up again on each call rather than kept.
     */
    private SharedPreferences prefs() {
        return PushManager.getContext().getSharedPreferences("push_config", 0);
    }

    public String getLastLanguage() {
        return prefs().getString("last_language", "");
    }

    public void setLastLanguage(String language) {
        prefs().edit().putString("last_language", language).apply();
    }

    public String getLastTimeZone() {
        return prefs().getString("last_time_zone", "");
    }

    public void setLastTimeZone(String timeZone) {
        prefs().edit().putString("last_time_zone", timeZone).apply();
    }

    public String getCountryCode() {
        return prefs().getString("country_code", "");
    }

    public void saveCountryCode(String countryCode) {
        prefs().edit().putString("country_code", countryCode).apply();
    }
}
