package com.cydelor.advanceditor.editbase;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * The editor's shared state: the application context, the params being edited, the panel sizes,
 * and the flags it keeps across starts (new features, first visits).
 */
public class EditConfig {

    private static EditConfig instance = null;

    public Context context = null;
    public Context appContext = null;
    private EditParams params = null;
    private int displayHeight = 0;
    private final Map<String, Boolean> flags = new HashMap<>();

    protected EditConfig() {
    }

    public static synchronized EditConfig getInstance() {
        if (instance == null) {
            instance = new EditConfig();
        }
        return instance;
    }

    public EditParams getParams() {
        return params;
    }

    public void setParams(EditParams params) {
        this.params = params;
    }

    public void setDisplayHeight(int height) {
        displayHeight = height;
    }

    public int getBottomPanelHeight() {
        return context.getResources().getDimensionPixelSize(R.dimen.editor_bottom_panel_height);
    }

    public int getBottomBarHeight() {
        return context.getResources().getDimensionPixelSize(R.dimen.editor_bottom_bar_height);
    }

    public int getMainItemHeight() {
        return getBottomBarHeight();
    }

    /** A feature is new until it is marked seen. */
    public boolean isNewFeature(int id) {
        return prefs().getBoolean(featureKey(id), true);
    }

    public void markFeatureSeen(int id) {
        prefs().edit().putBoolean(featureKey(id), false).apply();
    }

    /** The key of a feature's "new" flag; the main menu clears bright eyes (9) under its own key. */
    private static String featureKey(int id) {
        return id == 9 ? "eyebright_item_new_value_219" : "feature_new_" + id;
    }

    /** A flag stored under the caller's own key (AppPreference). */
    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** True on the first call for a key only. */
    public boolean isFirstTime(String key) {
        if (prefs().getBoolean("first_" + key, true)) {
            prefs().edit().putBoolean("first_" + key, false).apply();
            return true;
        }
        return false;
    }

    /** A switch a view sets for the tools it opens, such as "firstshowcourse"; off until set. */
    public boolean getFlag(String key) {
        return Boolean.TRUE.equals(flags.get(key));
    }

    public void setFlag(String key, boolean on) {
        flags.put(key, on);
    }

    /** A resource's "new" tag shows until it is cleared. */
    public boolean isNewTagVisible(String key) {
        return prefs().getBoolean("new_tag_" + key, true);
    }

    public void setNewTagVisible(String key, boolean visible) {
        prefs().edit().putBoolean("new_tag_" + key, visible).apply();
    }

    public void loadImage(Context context, String path, ImageView view, ImageLoader.Options options) {
        ImageLoader.load(context, path, view, options);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("edit_config", Context.MODE_PRIVATE);
    }
}
