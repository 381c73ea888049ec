/*
 * Converts an NV21 buffer to an ARGB_8888 bitmap pixel by pixel with integer math.
 */
package com.lanrovo.render.engine.util;

import android.graphics.Bitmap;

/**
 * NV21 camera frames to bitmaps (BT.601 video range).
 */
public class YuvUtil {

    public static Bitmap dumpNv21ToBitmap(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        int frameSize = width * height;
        for (int j = 0; j < height; j++) {
            // V,U pairs follow the Y plane; each chroma row serves two luma rows and two columns.
            int uv = frameSize + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                // Coefficients are scaled by 1024 (1192/1024 ≈ 1.164); clamp shifts the scale back
                // out and limits the result to 0..255.
                int y = Math.max((nv21[j * width + i] & 0xff) - 16, 0) * 1192;
                int v = (nv21[uv + (i & ~1)] & 0xff) - 128;
                int u = (nv21[uv + (i & ~1) + 1] & 0xff) - 128;
                int r = clamp(y + 1634 * v);
                int g = clamp(y - 833 * v - 400 * u);
                int b = clamp(y + 2066 * u);
                argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int v) {
        v >>= 10;
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }
}
