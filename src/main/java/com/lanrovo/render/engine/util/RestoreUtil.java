package com.lanrovo.render.engine.util;

import android.content.Context;

import com.cydelor.appprefs.AppStorageUtils;

/**
 * The user's saved choices that a sticker falls back to: face slimming, eye enlarging and the
 * filter last picked.
 */
public class RestoreUtil {

    public static float getSlimFaceLevel(Context context) {
        return AppStorageUtils.getSlimFaceLevel(context);
    }

    public static float getEnlargeEyeLevel(Context context) {
        return AppStorageUtils.getEnlargeEyeLevel(context);
    }

    /** The path of the filter last picked, or empty when none was. */
    public static String getFilter(Context context) {
        return AppStorageUtils.getFilterItemPath(context);
    }
}
