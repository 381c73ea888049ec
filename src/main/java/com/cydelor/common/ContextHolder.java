package com.cydelor.common;

import android.content.Context;

/**
 * Holds the application context for code that has none at hand.
 */
public class ContextHolder {
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }
}
