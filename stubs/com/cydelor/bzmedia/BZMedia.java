/*
 * Stand-in for the bzmedia native media library's entry point (native library).
 */
package com.cydelor.bzmedia;

import android.content.Context;

public class BZMedia {

    public enum PixelFormat {
        YUV420, TEXTURE
    }

    public static void init(Context context, boolean isDebug) {
    }
}
