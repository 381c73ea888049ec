package com.cydelor.common.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Values kept across starts, each stored as JSON under its key.
 */
public class LocalStorage {
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    private LocalStorage(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("local_storage", Context.MODE_PRIVATE);
    }

    public static LocalStorage getInstance(Context context) {
        return new LocalStorage(context);
    }

    public static LocalStorage from(Context context) {
        return getInstance(context);
    }

    public void put(String key, Object value) {
        prefs.edit().putString(key, gson.toJson(value)).apply();
    }

    /** The stored value read as the type of defaultValue, or defaultValue when none is stored. */
    public Object get(String key, Object defaultValue) {
        String json = prefs.getString(key, null);
        return json == null ? defaultValue : gson.fromJson(json, defaultValue.getClass());
    }

    /** The stored list of items of the class, or null when none is stored. */
    public <T> List<T> getList(String key, Class<T> itemClass) {
        String json = prefs.getString(key, null);
        return json == null ? null : gson.<List<T>>fromJson(json, TypeToken.getParameterized(List.class, itemClass).getType());
    }
}
