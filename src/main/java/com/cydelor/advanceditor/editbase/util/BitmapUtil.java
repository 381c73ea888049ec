package com.cydelor.advanceditor.editbase.util;

import android.graphics.Bitmap;

/**
 * Bitmap helpers of the editor.
 */
public class BitmapUtil {

    /** A mutable copy, in ARGB_8888 when the bitmap has no config of its own. */
    public static Bitmap copy(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        return bitmap.copy(config != null ? config : Bitmap.Config.ARGB_8888, true);
    }
}
