/*
 * Stand-in for the native skin-beauty library reached by reflection (native library). It finds no
 * face, and beautifying leaves the pixels as they are.
 */
package com.cydelor.mediabridgelib.beauty;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class BeautyReflectUtil {

    public static void beautifyUseBeauty4(boolean use) {
    }

    public static void beautifyNv21(byte[] nv21, int width, int height, int level, Rect faceRect) {
    }

    public static void beautifyBitmap(Bitmap bitmap, int level) {
    }

    public static Rect beautifyGetFaceRect() {
        return null;
    }

    public static void beautifyUnInit() {
    }

    public static void beautifySetIsEditor(boolean editor) {
    }
}
