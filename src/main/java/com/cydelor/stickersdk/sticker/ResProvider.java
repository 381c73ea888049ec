package com.cydelor.stickersdk.sticker;

import android.content.Context;

/**
 * Gives the sticker SDK the application context it reads its resources with.
 */
public class ResProvider {
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
