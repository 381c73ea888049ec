package com.cydelor.mediabridgelib.util;

import android.graphics.Rect;
import android.graphics.RectF;

import java.io.Closeable;
import java.io.IOException;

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

    public static void closeSilently(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
        }
    }

    /** Stops with an error where a condition the caller relies on does not hold. */
    public static void Assert(boolean condition) {
        if (!condition) {
            throw new AssertionError();
        }
    }
}
