package com.cydelor.mediabridgelib.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen size in pixels, read once from the display metrics. Zero until initScreenSize.
 */
public class ScreenSizeUtil {
    private static int screenWidth;
    private static int screenHeight;

    public static void initScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }
}
