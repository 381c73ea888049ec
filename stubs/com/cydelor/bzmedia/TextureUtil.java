/*
 * Stand-in for TextureUtil of the native bzmedia media engine (not rebuilt): the NV21 crop is done
 * in Java, and the GL ES version is read from the device configuration.
 */
package com.cydelor.bzmedia;

import android.app.ActivityManager;
import android.content.Context;

public class TextureUtil {

    /**
     * Copies the w x h region at (x, y) of an NV21 frame of srcWidth x srcHeight into dst, which
     * holds w * h * 3 / 2 bytes. x and y are taken down to even values, so the interleaved VU
     * pairs stay whole.
     */
    public static void cropYUV(byte[] src, byte[] dst, int srcWidth, int srcHeight, int x, int y, int w, int h) {
        x &= ~1;
        y &= ~1;
        for (int row = 0; row < h; row++) {
            System.arraycopy(src, (y + row) * srcWidth + x, dst, row * w, w);
        }
        int srcChroma = srcWidth * srcHeight;
        int dstChroma = w * h;
        for (int row = 0; row < h / 2; row++) {
            System.arraycopy(src, srcChroma + (y / 2 + row) * srcWidth + x, dst, dstChroma + row * w, w);
        }
    }

    public static boolean detectOpenGLES30(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000;
    }
}
