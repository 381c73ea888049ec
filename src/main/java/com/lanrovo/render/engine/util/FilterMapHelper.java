package com.lanrovo.render.engine.util;

import android.content.Context;

import com.lanrovo.render.engine.filter.FilterFactory;
import com.cydelor.mediabridgelib.bean.Filter;

import java.util.List;

/**
 * Finds a filter by its folder path: the catalogue's own filter when it holds one, with its
 * names, else a new filter for the folder.
 */
public class FilterMapHelper {
    private static FilterMapHelper instance;
    private final Context context;

    private FilterMapHelper(Context context) {
        this.context = context;
    }

    public static synchronized FilterMapHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FilterMapHelper(context.getApplicationContext());
        }
        return instance;
    }

    public Filter getFilterByPath(String path) {
        Filter filter = new Filter(context, path);
        List<Filter> filters = FilterFactory.getFilters();
        int index = filters == null ? -1 : filters.indexOf(filter);
        return index >= 0 ? filters.get(index) : filter;
    }
}
