package com.cydelor.appprefs;

import android.graphics.Bitmap;

/**
 * Picture decoding under the name the camera view uses.
 */
public class BitmapUtil {

    public static Bitmap decodeBitmap(byte[] data, int maxWidth, int maxHeight, int portraitRotation) {
        return AppStorageUtils.decodeBitmap(data, maxWidth, maxHeight, portraitRotation);
    }
}
