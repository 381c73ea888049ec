/*
 * Reports a view's size to a callback once layout has given it one. A global layout listener reads
 * width and height on each layout pass and unregisters itself after the first pass where either is
 * nonzero.
 */
package com.melnetor.gallery.util;

import android.view.View;
import android.view.ViewTreeObserver;

public class LayoutWatcher {

    public interface SizeCallback {
        void onSizeChanged(int width, int height);
    }

    public static void watchLayout(final View view, final SizeCallback callback) {
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = view.getHeight();
                int width  = view.getWidth();

                // A 0x0 pass keeps the listener for a later pass, but the callback still receives
                // the zeros.
                if(width != 0 || height != 0) {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                if(callback != null) {
                    callback.onSizeChanged(width, height);
                }
            }
        });
    }
}
