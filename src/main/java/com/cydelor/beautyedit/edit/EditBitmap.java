/*
 * Pairs an edited bitmap with its original, and setShowOrigin switches which one getBitmap,
 * getWidth and getHeight report, so a compare view can flip between them.
 */
package com.cydelor.beautyedit.edit;

import android.graphics.Bitmap;

/**
 * The photo being edited, with its original shown in its place while comparing.
 */
public class EditBitmap {

    private final Bitmap bitmap;
    private final Bitmap origin;
    private boolean showOrigin = false;

    public EditBitmap(Bitmap bitmap, Bitmap origin) {
        this.bitmap = bitmap;
        this.origin = origin;
    }

    public Bitmap getBitmap() {
        // When there is no original, asking to show it falls back to the edited bitmap.
        return showOrigin && origin != null ? origin : bitmap;
    }

    public int getWidth() {
        return getBitmap().getWidth();
    }

    public int getHeight() {
        return getBitmap().getHeight();
    }

    public void setShowOrigin(boolean showOrigin) {
        this.showOrigin = showOrigin;
    }
}
