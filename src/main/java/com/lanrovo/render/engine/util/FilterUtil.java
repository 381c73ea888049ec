package com.lanrovo.render.engine.util;

import android.content.Context;

import com.cydelor.mediabridgelib.bean.Filter;

/**
 * The built-in filters the engine draws with: the empty filter copies a picture unchanged and the
 * transform filter moves it by the drawer's matrix; both are the origin (pass-through) filter.
 */
public class FilterUtil {
    private static final String ORIGIN = "filters/origin/origin";
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Filter getEmptyFilter() {
        return new Filter(appContext, ORIGIN);
    }

    public static Filter getTransformFilter() {
        return new Filter(appContext, ORIGIN);
    }
}
