/*
 * Remembers the last selected filter in the "camera_config_pref" preferences, as a process-wide
 * singleton. Positions index a combined list: favorite filters come first, then built-in filters,
 * both from FilterFactory. saveLastFilter stores the filter's path when the position resolves to a
 * filter, and otherwise stores the raw position. getLastFilterIndex first maps a stored path back
 * to a position, then falls back to the stored index. The preferences are opened lazily by
 * whichever method runs first.
 */
package com.cydelor.advanceditor.filter.resource;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrovo.render.engine.filter.FilterFactory;
import com.cydelor.mediabridgelib.bean.Filter;

import java.util.List;

public class FilterConfigStore {
    private static FilterConfigStore instance = null;
    private Context context;

    private FilterConfigStore(Context context) {
        this.context = context;
    }

    /**
     * Not synchronized. The first context passed is kept, and later contexts are ignored.
     */
    public static FilterConfigStore getInstance(Context context) {
        if (instance == null) {
            instance = new FilterConfigStore(context);
        }
        return instance;
    }

    private SharedPreferences prefs = null;

    /**
     * apply writes asynchronously, so an immediate read sees the in-memory value.
     */
    private void saveInt(String key, int value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private void saveString(String key, String value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public int getLastFilterIndex() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        }

        int posFavor = -1;

        // A stored path takes precedence because the lists may have changed since it was saved,
        // while its position might not match.
        String filterPath = prefs.getString("lastFilterPath", null);
        if (filterPath != null) {
            posFavor = indexOfFilterPath(filterPath, FilterFactory.getFavoriteFilters(), FilterFactory.getFilters());
            if (posFavor != -1)
                return posFavor;
        }

        int index = prefs.getInt("lastFilterIndex", 0);
        // Fallback index with 3 favorites: a stored 5 (at least 3 + 2) becomes 7, while a stored 4
        // stays 4.
        if (index >= FilterFactory.getFavoriteFilters().size() + 2) {
            index += 2;
        }
        // Keeps the fallback from returning a negative position.
        if (index < 0) {
            index = 0;
        }

        return index;
    }

    public void saveLastFilter(int pos) {
        if (pos < 0) {
            pos = 0;
        }

        Filter filter = getFilterAt(pos, FilterFactory.getFavoriteFilters(), FilterFactory.getFilters());
        if (filter != null) {
            String filterPath = filter.getPath();
            saveString("lastFilterPath", filterPath);
        } else {
            // A null string removes the key, so the next read falls back to the stored index. When
            // a path is saved, the old index is left as it was.
            saveString("lastFilterPath", null);
            saveInt("lastFilterIndex", pos);
        }
    }

    /**
     * Favorites are searched first, so a path in both lists resolves to its favorite position.
     * Example: with 3 favorites, a path found at built-in index 2 returns 5. Returns -1 for a null
     * or unknown path.
     */
    public int indexOfFilterPath(String path, java.util.List<Filter> favorFilters, java.util.List<Filter> builtInFilters) {
        if (path == null) {
            return -1;
        }

        int i;
        if (favorFilters != null) {
            for (i = 0; i < favorFilters.size(); i++) {
                if (favorFilters.get(i).getPath().equals(path)) {
                    return i;
                }
            }
        }

        if (builtInFilters != null) {
            for (i = 0; i < builtInFilters.size(); i++) {
                if (builtInFilters.get(i).getPath().equals(path)) {
                    return i + (favorFilters == null ? 0 : favorFilters.size());
                }
            }
        }

        return -1;
    }

    /**
     * Positions from 0 up to the favorite count map to favorites, and the next
     * builtInFilters.size() positions map to built-ins. Example: with 3 favorites and 10
     * built-ins, position 5 gives built-in 2, and position 13 gives null.
     */
    public Filter getFilterAt(int pos, java.util.List<Filter> favorFilters, java.util.List<Filter> builtInFilters) {
        Filter filter = null;
        if (favorFilters != null && pos >= 0 && pos < favorFilters.size()) {
            filter = favorFilters.get(pos);
        } else if (pos >= favorFilters.size() && pos < favorFilters.size() + builtInFilters.size()) {
            filter = builtInFilters.get(pos - favorFilters.size());
        }
        return filter;
    }

}
