/*
 * Lazily builds the list of Filter entries for one asset folder from its config.json, which
 * supplies a default "name", optional localized names and a "list" of subfolder names. getFilters
 * triggers a one-time load. Each list entry becomes a Filter rooted at the folder path plus that
 * entry, labelled with the translated display name followed by the entry, with the config's "name"
 * as the second setName argument. The display name is looked up as language_country first, then
 * language, then the plain name.
 */
package com.lanrovo.render.engine.filter;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.mediabridgelib.bean.Filter;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterCategory extends com.cydelor.asset.AssetFolder {
    /**
     * Stays null until a non-empty config is read; if parsing fails part-way, it keeps only the
     * filters added before the exception.
     */
    protected ArrayList<Filter> filters = null;
    private String displayName = null;
    private String name = null;

    public FilterCategory(Context context, String directory_name) {
        super(context, directory_name);
    }

    /**
     * The synchronized check-then-load runs the parse at most once per instance once filters is
     * set; an empty string from loadStringFile leaves filters null, so each later call tries again
     * and getFilters returns null.
     */
    protected synchronized void loadFilters() {
        if (this.filters != null)
            return;
        String content = this.loadStringFile("config.json");
        if (!TextUtils.isEmpty(content)) {
            this.filters = new ArrayList<Filter>();
            try {
                JSONObject configJson = new JSONObject(content);
                this.displayName = this.getLocalizedName(configJson);
                this.name = configJson.getString("name");
                JSONArray list = configJson.getJSONArray("list");
                int list_size = list.length();
                // Computed once outside the loop because every entry gets the same translated
                // prefix in front of its own list name.
                String cn_name = this.translateName(this.displayName);
                for (int i = 0; i < list_size; i++) {
                    String list_name = list.getString(i);
                    Filter filter = new Filter(mContext,
                            this.mRoot + "/" + list_name);
                    filter.setName(cn_name + list_name, this.name);
                    this.filters.add(filter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For a zh_CN locale it checks "name_zh_CN", then "name_zh", then "name"; if none exist it
     * returns null, and translateName then receives that null.
     */
    private String getLocalizedName(JSONObject config) throws JSONException {
        String language = Locale.getDefault().getLanguage();
        String name;

        // Get compound language name firstly
        String language_key = "name_" + language + "_"
                + Locale.getDefault().getCountry();
        if (config.has(language_key)) {
            name = config.getString(language_key);   // Get localized named
        } else {
            language_key = "name_" + language; // Get single language named
            if (config.has(language_key)) {
                name = config.getString(language_key);   // Get localized named
            } else if (config.has("name")) {
                name = config.getString("name");   // Get default named
            } else {
                name = null;
            }
        }
        return name;
    }

    private String translateName(String name) {
        return NameTranslator.getInstance().translate(name);
    }

    /**
     * Returns the cached list itself, not a copy, so callers that reorder or remove entries change
     * this category's contents, as FilterFactory does.
     */
    public ArrayList<Filter> getFilters() {
        this.loadFilters();
        return this.filters;
    }
}
