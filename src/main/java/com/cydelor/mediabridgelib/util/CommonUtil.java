package com.cydelor.mediabridgelib.util;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Small shared helpers.
 */
public class CommonUtil {

    /** The rect with each edge rounded to the nearest pixel. */
    public static Rect RectFtoRect(RectF rect) {
        Rect result = new Rect();
        rect.round(result);
        return result;
    }
}
