package com.cydelor.shop.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydelor.justshot.AppConfig;

/**
 * The server's last answers, kept in the app's preferences so that the next start shows them
 * before the server answers again.
 */
public class ShopDataCache {
    private static final ShopDataCache instance = new ShopDataCache();

    public static ShopDataCache getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return AppConfig.getInstance().context.getSharedPreferences("shop_data_cache", Context.MODE_PRIVATE);
    }

    public String getParticleListJson() {
        return prefs().getString("particle_list", null);
    }

    public void setParticleListJson(String json) {
        prefs().edit().putString("particle_list", json).apply();
    }

    public void setParticleTimestamp(long timestamp) {
        prefs().edit().putLong("particle_timestamp", timestamp).apply();
    }
}
