/*
 * Stand-in for the sticker SDK's native pixel helpers (native library), done in Java: a bitmap to
 * NV21 with the BT.601 video-range matrix.
 */
package com.cydelor.stickersdk.util;

import android.graphics.Bitmap;

public class NativeUtil {

    public static void bitmapToNv21(Bitmap bitmap, byte[] nv21) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        int uvIndex = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int c = argb[j * width + i];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                nv21[j * width + i] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (j % 2 == 0 && i % 2 == 0 && uvIndex + 1 < nv21.length) {
                    nv21[uvIndex++] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[uvIndex++] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }
}
