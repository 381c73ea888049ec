package com.cydelor.advanceditor.photoedit.effect.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * A stamp's image: a file path for a downloaded pack, an asset path for a built-in one.
 */
public class StampMaterial {

    private final String path;

    public StampMaterial(String path) {
        this.path = path;
    }

    public Bitmap loadBitmap(Context context) {
        if (path.startsWith("/")) {
            return BitmapFactory.decodeFile(path);
        }
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
