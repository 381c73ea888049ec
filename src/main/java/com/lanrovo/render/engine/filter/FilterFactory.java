/*
 * Builds and persists the ordered list of filters the app shows, using static state shared by
 * every caller. Categories come from folder paths saved in SharedPreferences, or fall back to a
 * fixed set of asset folders. getFilters flattens their filters into allFilters and places
 * particle filters after "filters/default/purity". init migrates a category list saved under an
 * older key, reorders default, bling and particle filters by the preset path arrays, and saves the
 * result. Lists are stored as a count key plus one indexed key per entry. appContext is set only
 * in init, so init must run before any method that builds filters or touches preferences.
 */
package com.lanrovo.render.engine.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.mediabridgelib.bean.Filter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FilterFactory {
    // Tag names
    private static final String tagNames[] = new String[]{"art", "film", "time", "leica", "color", "old", "lomo", "fresh", "shine", "bling"};
    public static Filter primaryFilter = null;     // 主滤镜
    public static Filter secondaryFilter = null;    // 次滤镜
    public static Filter tertiaryFilter = null;     // 第三滤镜
    public static Filter quaternaryFilter = null;   // 第四滤镜
    public static Filter quinaryFilter = null;  // 第五滤镜
    public static Filter colorAdjustFilter = null;  // 色彩调节滤镜
    public static Filter gaussBlurFilter = null;    // 高斯模糊
    public static Filter mixBlurFilter = null;  // 混合模糊
    /**
     * Each key holds a count, and entries are stored under the key followed by their index, for
     * example "favorite_filter_list0" and "favorite_filter_list1".
     */
    private static final String KEY_FILTER_LIST = "filter_list_20180424";
    private static final String KEY_FAVORITE_FILTER_LIST = "favorite_filter_list";
    private static final String KEY_CATEGORY_LIST = "category_list_20180424";
    private static final String SHARED_PREFERENCE_NAME = "FilterFactory";
    private static final String TAG = "FilterFactory";
    /**
     * Until init sets this, the save helpers return without writing and the read helpers return
     * null.
     */
    private static Context appContext = null;
    /**
     * Opened from appContext by whichever helper first needs it, then reused by all of them.
     */
    private static SharedPreferences preferences;
    /**
     * Set even when nothing was migrated, so init does its work at most once while the class stays
     * loaded.
     */
    private static boolean initialized = false;
    static boolean loaded = false;
    /**
     * Replaced with a new array on every createDefaultCategories call, though the categories
     * inside are reused.
     */
    private static FilterCategory[] categoryArray = null;
    private static List<FilterCategory> categories = null;
    /**
     * Each category field is created once by createDefaultCategories and reused afterwards, so
     * repeat calls hand back the same instances along with their cached filter lists.
     */
    private static FilterCategory defaultCategory = null;
    private static FilterCategory flowerCategory = null;
    private static FilterCategory sexCategory = null;
    private static FilterCategory smileCategory = null;
    private static FilterCategory sunCategory = null;
    private static FilterCategory particleCategory = null;
    private static FilterCategory originCategory = null;
    private static FilterCategory multiExpoCategory = null;
    /**
     * The flattened display order; getFilters rebuilds it only when it is null or empty.
     */
    private static List<Filter> allFilters = null;
    private static List<Filter> favoriteFilters = null;

    // Bling 特效滤镜（用于设置显示顺序）
    private static String[] blingFilterPaths = {
            "filters/bling/Origin",
            "filters/bling/Multi",
            "filters/bling/Gold"
    };

    // 粒子特效滤镜（用于设置显示顺序）
    private static String[] particleFilterPaths = {
            "filters/particle/star",
            "filters/particle/snow",
            "filters/particle/flower",
            "filters/particle/music",
            "filters/particle/Ariel",
            "filters/particle/Elsa",
            "filters/particle/Aurora",
            "filters/particle/Belle",
    };

    // 默认滤镜列表（用于设置显示顺序）
    private static String[] defaultFilterPaths = {
            "filters/default/Girly",
            "filters/default/new001",
            "filters/default/miracle",
            "filters/default/new002",
            "filters/default/Glimmer",
            "filters/default/new2",
            "filters/default/purity",
            "filters/default/violet"
    };

    /**
     * Only does work when categories exist under the legacy key. Their filters are flattened in
     * category order, with bling and particle filters held aside. The default filters are then
     * regrouped with defaultFilterPaths first, starting at the same index. Bling and particle
     * blocks are inserted right after purity. The result is saved under the current keys and the
     * legacy keys are removed. If purity is not found, the bling and particle filters are not
     * added to allFilters.
     */
    public static void init(Context context) {
        if (initialized)
            return;
        appContext = context;
        // Load categories saved under the old key
        categories = readCategories("category_list");

        // With nothing stored under the legacy key, allFilters is left untouched, so getFilters
        // later builds it from the current key or the defaults.
        if (categories == null || categories.size() == 0) {
            initialized = true;
            return;
        }

        allFilters = new ArrayList<Filter>();

        List<Filter> defaultCategoryFilters = null;
        List<Filter> blingFilters = null;
        List<Filter> particleFilters = null;

        for (FilterCategory category : categories) {
            // 设置 默认滤镜列表，使用默认的滤镜列表显示顺序
            if (category.getPath().equals("filters/default")) {
                // There is no continue here, so default filters are also added to allFilters
                // below; they are then pulled out and reinserted in preset order.
                defaultCategoryFilters = category.getFilters();
            }

            // Bling 滤镜列表，用于自定义布局
            if (category.getPath().equals("filters/bling")) {
                blingFilters = category.getFilters();
                // The continue keeps bling filters out of the flat list; they come back only
                // through prependFilters, after purity.
                continue;
            }

            // 粒子滤镜列表，用于自定义布局
            if (category.getPath().equals("filters/particle")) {
                particleFilters = category.getFilters();
                continue;
            }

            if (category.getFilters() != null) {
                allFilters.addAll(category.getFilters());
            }
        }

        // 按预设顺序重排默认滤镜
        if (defaultCategoryFilters != null && defaultCategoryFilters.size() > 0) {
            // Records where the default block began so it returns to the same place. For example,
            // if origin contributes one filter, index is 1 and the regrouped block is reinserted
            // at position 1.
            int index = allFilters.indexOf(defaultCategoryFilters.get(0));
            allFilters.removeAll(defaultCategoryFilters);

            // 转换一下默认滤镜列表
            List<Filter> newDefaultCategoryFilters = new ArrayList<>(defaultCategoryFilters.size());
            for (String defaultFilterPath: defaultFilterPaths) {
                // Each preset path becomes a new Filter. remove relies on Filter.equals to drop
                // the loaded copy, so the preset instance takes its place; a preset path the
                // category never loaded is still added.
                Filter defaultFilter = new Filter(context, defaultFilterPath);
                newDefaultCategoryFilters.add(defaultFilter);
                defaultCategoryFilters.remove(defaultFilter);
            }

            // Presets come first in array order, followed by the remaining loaded default filters
            // in config order. With 10 loaded filters of which all 8 presets match, the result is
            // the 8 presets followed by the other 2.
            defaultCategoryFilters.addAll(0, newDefaultCategoryFilters);
            allFilters.addAll(index, defaultCategoryFilters);
        }

        // 自定义 Bling 和 粒子特效 显示位置
        int insertPosition = allFilters.indexOf(new Filter(context, "filters/default/purity"));
        if (insertPosition != -1) {
            insertPosition += 1;
            // bling 特效自定义布局
            List<Filter> newBlingFilters = prependFilters(blingFilterPaths, blingFilters);
            if (newBlingFilters != null && newBlingFilters.size() > 0) {
                allFilters.addAll(insertPosition, newBlingFilters);
                // Moves past the bling block so particle filters land after it rather than in
                // front of it.
                insertPosition += newBlingFilters.size();
            }

            // 粒子 特效自定义布局
            List<Filter> newParticleFilters = prependFilters(particleFilterPaths, particleFilters);
            if (newParticleFilters != null && newParticleFilters.size() > 0) {
                allFilters.addAll(insertPosition, newParticleFilters);
            }
        }

        // Saves under the current keys before the legacy entries are deleted; favoriteFilters may
        // still be null here, in which case saveFilters skips it.
        saveState();

        // Deletes the legacy count key and one indexed key for each category that was read, from
        // "category_list0" upward.
        removeCategories(categories, "category_list");
        initialized = true;
    }

    /**
     * Reorders filters in place, so the category's own cached list changes, and returns that same
     * list. It builds a Filter for each preset path, removes equal entries, then inserts the
     * presets at the front in array order; presets not present in the category are still added.
     * Returns null if either argument or appContext is null; an empty list is returned unchanged.
     */
    private static List<Filter> prependFilters(String[] paths, List<Filter> filters) {
        if (paths == null || filters == null || appContext == null) {
            return null;
        }

        if (filters != null && !filters.isEmpty()) {
            List<Filter> newFilters = new ArrayList<>(paths.length);
            for (String path: paths) {
                newFilters.add(new Filter(appContext, path));
            }

            for (Filter filter: newFilters) {
                filters.remove(filter);
            }

            filters.addAll(0, newFilters);
        }

        return filters;
    }

    /**
     * 获得色彩调节滤镜
     * @return 调节滤镜
     */
    public static Filter getColorAdjustFilter() {
        // Built on the first call with whatever appContext holds at that moment; later calls
        // return the same instance.
        if (colorAdjustFilter == null) {
            colorAdjustFilter = new Filter(appContext, "PhotoEditorSDK/colorAdjust");
        }
        return colorAdjustFilter;
    }

    /**
     * 获得高斯模糊滤镜
     * @return 高斯模糊滤镜
     */
    public static Filter getGaussBlurFilter() {
        if (gaussBlurFilter == null) {
            gaussBlurFilter = new Filter(appContext, "PhotoEditorSDK/blur/gaussBlur");
        }
        return gaussBlurFilter;
    }

    /**
     * 获得混合模糊滤镜
     * @return 混合滤镜
     */
    public static Filter getMixBlurFilter() {
        if (mixBlurFilter == null) {
            mixBlurFilter = new Filter(appContext, "PhotoEditorSDK/blur/mixBlur");
        }
        return mixBlurFilter;
    }

    /**
     * Rebuilds only when allFilters is null or empty; otherwise it returns the cached list, which
     * all callers share. Categories come from refreshCategories, with the defaults added when the
     * result is empty. Particle filters are collected separately and inserted after purity, or at
     * the end when purity is missing.
     */
    public static List<Filter> getFilters() {
        if (allFilters == null || (allFilters != null && allFilters.size() == 0)) {
            // Assigned an empty list before refreshCategories runs, so that method's scan of
            // allFilters finds nothing to add.
            allFilters = new ArrayList<Filter>();
            refreshCategories();
            // Covers a saved count whose paths were all empty: readCategories then returns an
            // empty list rather than null, so refreshCategories does not fill in the defaults
            // itself.
            if (categories == null || (categories != null && categories.size() == 0)) {
                if (categories == null) {
                    categories = new ArrayList<>();
                }
                // load filter category
                FilterCategory[] tempCategories = createDefaultCategories();
                if (tempCategories != null) {
                    for (int i = 0; i < tempCategories.length; i++) {
                        if (tempCategories[i] == null) {
                            continue;
                        }
                        categories.add(tempCategories[i]);
                    }
                    saveCategories(appContext, categories, KEY_CATEGORY_LIST);
                }
            }

            List<Filter> particleFilters = null;

            for (FilterCategory category : categories) {
                // 粒子滤镜（取出另外存放）
                if (category.getPath().equals("filters/particle")) {
                    particleFilters = category.getFilters();
                    continue;
                }

                if (category.getFilters() != null) {
                    allFilters.addAll(category.getFilters());
                }
            }

            // For example, with purity at index 6 the particle filters go in at 7; if purity is
            // missing, indexOf returns -1 and they are appended at the end.
            int insertPosition = allFilters.indexOf(new Filter(appContext, "filters/default/purity"));
            if (insertPosition < 0) {
                insertPosition = allFilters.size();
            } else {
                insertPosition += 1;
            }

            // 粒子特效放到 purity 滤镜之后，找不到时放到末尾
            if (particleFilters != null && particleFilters.size() > 0) {
                allFilters.addAll(insertPosition, particleFilters);
            }
        }
        return allFilters;
    }

    /**
     * Loads favorites from preferences once, then on every call drops those not contained in
     * allFilters according to Filter.equals, so getFilters must have built allFilters first.
     * Removals are collected first because removing inside the for-each would throw
     * ConcurrentModificationException. Nothing is written back until saveState runs.
     */
    public static List<Filter> getFavoriteFilters() {
        if (favoriteFilters == null) {
            favoriteFilters = loadFavoriteFilters();
        }

        if (favoriteFilters == null) {
            favoriteFilters = new ArrayList<Filter>();
        }

        // 移除已不在滤镜列表中的收藏滤镜
        List<Filter> toRemove = new LinkedList<Filter>();
        for (Filter filter : favoriteFilters) {
            if (!allFilters.contains(filter)) {
                toRemove.add(filter);
            }
        }
        favoriteFilters.removeAll(toRemove);


        return favoriteFilters;
    }

    /**
     * Get the Category
     * @param path 滤镜文件夹路径， 如 "filters/default"
     */
    public static FilterCategory getCategory(String path) {
        // Null until init, getFilters or refreshCategories assigns categories; path matching is
        // exact and case-sensitive.
        if (categories == null) {
            return null;
        }

        if (!TextUtils.isEmpty(path)) {
            Iterator<FilterCategory> iterator = categories.iterator();
            while (iterator.hasNext()) {
                FilterCategory category = iterator.next();
                if (category.getPath().equals(path)) {
                    return category;
                }
            }
        }
        return null;
    }

    /**
     * Reads categories stored under the current key; if that returns null, it uses the eight
     * default folders and saves them right away. Then, for each filter in allFilters, it takes the
     * folder part of the filter's path ("filters/sun/warm" gives "filters/sun"). If no category
     * has that path, compared ignoring case, it adds a new category at the front and saves again.
     */
    public static List<FilterCategory> refreshCategories() {
        categories = readSavedCategories();
        if (categories == null) {
            categories = new ArrayList<>();
            // load filter category
            FilterCategory[] tempCategories = createDefaultCategories();
            if (tempCategories != null && categories != null) {
                for (int i = 0; i < tempCategories.length; i++) {
                    if (tempCategories[i] == null) {
                        continue;
                    }
                    categories.add(tempCategories[i]);
                }
                saveCategories(appContext, categories, KEY_CATEGORY_LIST);
            }
        }
        if (allFilters != null) {
            for (int i = 0; i < allFilters.size(); i++) {
                String path = allFilters.get(i).getPath();
                // The path must contain at least one separator; otherwise lastIndexOf returns -1
                // and substring throws StringIndexOutOfBoundsException.
                String folder = path.substring(0, path.lastIndexOf(File.separator));
                boolean contained = false;
                for (int j = 0; j < categories.size(); j++) {
                    FilterCategory category = categories.get(j);
                    if (folder.equalsIgnoreCase(category.getPath())) {
                        contained = true;
                        break;
                    }
                }
                if (!contained) {
                    FilterCategory category = new FilterCategory(appContext, folder);
                    // Index 0 puts the new category first; the list is saved after each addition.
                    categories.add(0, category);
                    saveCategories(appContext, categories, KEY_CATEGORY_LIST);
                }
            }
        }
        return categories;
    }

    /**
     * Writes all three lists; a null or empty list is skipped, so the entries saved earlier for it
     * stay as they were.
     */
    public static void saveState() {
        saveFilters(appContext, allFilters, KEY_FILTER_LIST);
        saveFilters(appContext, favoriteFilters, KEY_FAVORITE_FILTER_LIST);
        saveCategories(appContext, categories, KEY_CATEGORY_LIST);
    }

    /**
     * Each category is created once and then reused. The array order below, not the order of
     * creation, sets the default category order, with particle last.
     */
    public static FilterCategory[] createDefaultCategories() {
        if (originCategory == null) {
            originCategory = new FilterCategory(appContext, "filters/origin");
        }
        if (defaultCategory == null) {
            defaultCategory = new FilterCategory(appContext, "filters/default");
        }
        if (flowerCategory == null) {
            flowerCategory = new FilterCategory(appContext, "filters/flower");
        }
        if (sexCategory == null) {
            sexCategory = new FilterCategory(appContext, "filters/sex");
        }
        if (smileCategory == null) {
            smileCategory = new FilterCategory(appContext, "filters/smile");
        }
        if (sunCategory == null) {
            sunCategory = new FilterCategory(appContext, "filters/sun");
        }
        if (particleCategory == null) {
            particleCategory = new FilterCategory(appContext, "filters/particle");
        }
        if (multiExpoCategory == null) {
            multiExpoCategory = new FilterCategory(appContext, "filters/multi_expo");
        }
        categoryArray = new FilterCategory[]{
                originCategory, defaultCategory, flowerCategory, sexCategory, smileCategory,
                sunCategory, multiExpoCategory, particleCategory};
        return categoryArray;
    }

    /**
     * Preferences are opened from appContext rather than the context argument. Each put uses its
     * own editor and apply: the count first, then one path per index. Indexes above a new, shorter
     * count keep their old values, but reads stop at the count.
     */
    private static void saveFilters(Context context, List<Filter> filters, String fileName) {
        if (filters == null) {
            return;
        }

        Log.d(TAG, "saveFiltersToFile: listSize=" + filters.size() + " ,destFile=" + fileName);

        if (filters == null || filters.size() == 0) {
            return;
        }
        if (preferences == null) {
            if (appContext == null) {
                return;
            }
            preferences = appContext.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        preferences.edit().putInt(fileName, filters.size()).apply();
        for (int i = 0; i < filters.size(); i++) {
            Filter filter = filters.get(i);
            String filterPath = filter.getPath();
            preferences.edit().putString((fileName + i), filterPath).apply();
        }
    }

    /**
     * Returns without deleting anything when the list is null or empty.
     */
    private static void removeCategories(List<FilterCategory> categories, String fileName) {
        if (categories == null) {
            return;
        }

        Log.d(TAG, "removeCategoryFromFile: listSize=" + categories.size() + " ,destFile=" + fileName);

        if (categories.size() == 0) {
            return;
        }
        if (preferences == null) {
            if (appContext == null) {
                return;
            }
            preferences = appContext.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(fileName);
        for (int i = 0; i < categories.size(); i++) {
            editor.remove((fileName + i));
        }
        editor.apply();
    }

    /**
     * Uses a single editor for the count and every path and commits them with one apply; null
     * categories are skipped but still counted.
     */
    private static void saveCategories(Context context, List<FilterCategory> categories, String fileName) {
        if (categories == null) {
            return;
        }

        Log.d(TAG, "saveCategoryToFile: listSize=" + categories.size() + " ,destFile=" + fileName);

        if (categories == null || categories.size() == 0) {
            return;
        }
        if (preferences == null) {
            if (appContext == null) {
                return;
            }
            preferences = appContext.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(fileName, categories.size());
        for (int i = 0; i < categories.size(); i++) {
            FilterCategory category = categories.get(i);
            if (category == null) {
                continue;
            }
            String path = category.getPath();
            editor.putString((fileName + i), path);
        }
        editor.apply();
    }

    /**
     * Returns null when appContext is unset or the stored count is zero; indexes that read back
     * the "" default are skipped, so the list can be shorter than the count.
     */
    private static List<Filter> loadFavoriteFilters() {
        List<Filter> filters = null;
        if (appContext != null) {

            if (preferences == null) {
                preferences = appContext.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
            }
            int len = preferences.getInt(KEY_FAVORITE_FILTER_LIST, 0);
            Log.v(TAG, "getFavoriteFilterListLength:" + len);
            if (len != 0) {
                filters = new ArrayList<Filter>();
                for (int i = 0; i < len; i++) {
                    String filterName = preferences.getString((KEY_FAVORITE_FILTER_LIST + i), "");
                    if (filterName != "") {
                        Filter filter = new Filter(appContext, filterName);
                        filters.add(filter);
                    }
                }
            }
        }
        return filters;
    }

    /**
     * Shared by the legacy and current keys. Returns null when no count is stored; otherwise it
     * returns one new FilterCategory per non-empty saved path, in index order.
     */
    private static List<FilterCategory> readCategories(String listName) {
        List<FilterCategory> categories = null;
        if (appContext != null) {

            if (preferences == null) {
                preferences = appContext.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
            }
            int len = preferences.getInt(listName, 0);
            Log.v(TAG, "getCategoryList:" + len);
            if (len != 0) {
                categories = new ArrayList<FilterCategory>();
                for (int i = 0; i < len; i++) {
                    String categoryPath = preferences.getString((listName + i), "");
                    if (categoryPath != "") {
                        FilterCategory category = new FilterCategory(appContext, categoryPath);
                        categories.add(category);
                    }
                }
            }
        }
        return categories;
    }

    private static List<FilterCategory> readSavedCategories() {
        return readCategories(KEY_CATEGORY_LIST);
    }

    /**
     * name must not be null, since equals is called on it; the match is exact and case-sensitive.
     */
    public static boolean isTagName(String name) {
        boolean result = false;

        for (String tagName : tagNames) {
            if (name.equals(tagName)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * 判断是否原图
     */
    public static boolean isOriginFilter(Filter filter) {
        if (filter == null) {
            return false;
        }

        // Any filter whose path begins with "filters/origin" counts as the original image.
        return filter.getPath().startsWith("filters/origin");
    }

    public static Filter getOriginFilter() {
        // Returns a new instance on each call, with the path "filters/origin/origin" where the
        // separator is "/".
        return new Filter(appContext, "filters/origin" + File.separator + "origin");
    }

    /** 获取滤镜文件夹 */
    public static String getFilterDirectory(Filter filter) {
        // For example, "filters/default/Girly" gives "filters/default"; a null filter or an empty
        // path gives null.
        String directory = null;
        if (filter == null) {
            return null;
        }

        String path = filter.getPath();
        if (!TextUtils.isEmpty(path)) {
            directory = path.substring(0, path.lastIndexOf(File.separator));
        }

        return directory;
    }
}
