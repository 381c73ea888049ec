/*
 * Stand-in for the native photo-makeup library behind MakeupEngine (native code): a Robolectric
 * shadow of its native methods. It hands out a handle, finds no face and leaves the output as it
 * is.
 */
package com.cydelor.stickersdk.shadow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.cydelor.beautyedit.makeup.MakeupEngine")
public class ShadowMakeupEngine {

    @Implementation
    protected static long init(Bitmap image) {
        return NativeHandles.next();
    }

    @Implementation
    protected static void uninit(long handle) {
    }

    @Implementation
    protected static int detectFace(Context context, long handle, Rect facerect) {
        return 0;
    }

    @Implementation
    protected static void updateImage(long handle, Bitmap image) {
    }

    @Implementation
    protected static void setFace(Context context, long handle, Rect faceRect, int[] points) {
    }

    @Implementation
    protected static void setLevel(long handle, int mode, int level) {
    }

    @Implementation
    protected static void makeEffect(Context context, long handle, Bitmap outBitmap) {
    }
}
