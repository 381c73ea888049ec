package com.cydelor.advanceditor.photoedit.font;

import android.graphics.Typeface;

/**
 * A font of the text tool's list. toString() is stable: it keys the font's "new" flag.
 */
public interface FontItem {

    Typeface getTypeface();

    boolean isRecommend();

    String getFontName();

    String getThumbPath();
}
