/*
 * Keeps one shared instance that reads "filters/ForegroundFilter.json", a JSON array of objects,
 * and resolves each object's "class" string to a Filter through FilterMapHelper. Loading happens
 * once, in the constructor. getForegroundFilters returns the loaded list itself. getFilterCopies
 * builds new Filter objects from each one's root and name, so callers get separate instances.
 */
package com.lanrovo.render.engine.filter;

import android.content.Context;

import com.lanrovo.render.engine.util.FilterMapHelper;
import com.lanrovo.render.engine.util.StickerUtil;
import com.cydelor.mediabridgelib.bean.Filter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForegroundFilterManager {
    /**
     * Created on the first getInstance call; later calls ignore their context argument.
     */
    private static ForegroundFilterManager instance;

    private Context appContext;
    private FilterMapHelper mapHelper;
    private List<Filter> foregroundFilters;

    private ForegroundFilterManager(Context context) {
        this.appContext = context;
        mapHelper = FilterMapHelper.getInstance(context);
        loadForegroundFilters();
    }

    public static ForegroundFilterManager getInstance(Context context) {

        if (instance == null) {
            // Storing the application context keeps the long-lived singleton from holding on to an
            // Activity.
            instance = new ForegroundFilterManager(context.getApplicationContext());
        }

        return instance;
    }

    private void loadForegroundFilters() {
        try {
            String content = StickerUtil.loadStringFromFile(appContext, "filters/ForegroundFilter.json");
            // Invalid JSON is caught below before the list is created, leaving foregroundFilters
            // null, so both getters then return null.
            JSONArray jsonArray = new JSONArray(content);
            foregroundFilters = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                if (object != null) {
                    // optString returns an empty string when "class" is missing, and that value is
                    // still passed to the helper.
                    String path = object.optString("class");

                    Filter filter = mapHelper.getFilterByPath(path);
                    filter.setName(filter.mRoot, filter.getName());
                    foregroundFilters.add(filter);
            }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public List<Filter> getForegroundFilters() {
        return foregroundFilters;
    }

    /**
     * Returns null rather than an empty list when nothing was loaded; each copy is a new Filter
     * with the same root and name as its source.
     */
    public List<Filter> getFilterCopies() {
        List<Filter> filterCopies = null;

        if (foregroundFilters != null && foregroundFilters.size() != 0) {
            filterCopies = new ArrayList<>();

            for (Filter foregroundFilter : foregroundFilters) {
                Filter filter = new Filter(appContext, foregroundFilter.mRoot);
                filter.setName(foregroundFilter.mRoot, foregroundFilter.getName());
                filterCopies.add(filter);
            }
        }

        return filterCopies;
    }
}
