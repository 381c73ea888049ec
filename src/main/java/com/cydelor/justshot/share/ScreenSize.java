package com.cydelor.justshot.share;

import android.content.res.Resources;

/**
 * The screen's size in pixels, for sizing previews.
 */
public class ScreenSize {
    public static int width = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int height = Resources.getSystem().getDisplayMetrics().heightPixels;
}
