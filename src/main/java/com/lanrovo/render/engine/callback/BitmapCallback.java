package com.lanrovo.render.engine.callback;

import android.graphics.Bitmap;

/**
 * Receives a frame read back into a bitmap.
 */
public interface BitmapCallback {
    void onBitmap(Bitmap bitmap);
}
