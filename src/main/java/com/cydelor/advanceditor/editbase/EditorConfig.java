package com.cydelor.advanceditor.editbase;

import android.graphics.Bitmap;

/**
 * The main editor's name for its EditParams.
 */
public class EditorConfig extends EditParams {

    public EditorConfig(Bitmap bitmap) {
        super(bitmap);
    }
}
