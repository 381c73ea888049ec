/*
 * Static helpers with no setup and no state kept between calls. Each works only from its
 * arguments, the default locale or a system service.
 */
package com.cydelor.mediabridgelib.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;

import java.io.Closeable;
import java.io.IOException;
import java.util.Locale;

/**
 * Small shared helpers.
 */
public class CommonUtil {

    public static final boolean DEBUG = false;

    public static boolean isRtlLayout() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and having no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The rect with each edge rounded to the nearest pixel. */
    public static Rect RectFtoRect(RectF rect) {
        Rect result = new Rect();
        // Each edge is rounded on its own, with halves going up. For example, (0.4, 0.5, 10.6,
        // 20.2) becomes (0, 1, 11, 20).
        rect.round(result);
        return result;
    }

    /**
     * Accepts null. An IOException from close is dropped, so a cleanup step can't throw it.
     */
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
            // AssertionError is an Error, so a caller's catch of Exception does not stop it.
            throw new AssertionError();
        }
    }
}
