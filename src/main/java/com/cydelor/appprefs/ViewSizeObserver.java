package com.cydelor.appprefs;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports a view's size once it has one: at once when it is laid out, else after the first layout
 * pass that gives it a size.
 */
public class ViewSizeObserver {

    public interface OnSizeListener {
        void onSizeReady(int width, int height);
    }

    public static void observe(final View view, final OnSizeListener listener) {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            listener.onSizeReady(view.getWidth(), view.getHeight());
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (view.getWidth() > 0 && view.getHeight() > 0) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    listener.onSizeReady(view.getWidth(), view.getHeight());
                }
            }
        });
    }
}
