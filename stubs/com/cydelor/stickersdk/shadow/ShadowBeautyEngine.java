/*
 * Stand-in for the native skin-beauty library behind BeautyEngine (native code): a Robolectric
 * shadow of its native methods. It hands out a handle and keeps the levels; pixels are left as they
 * are.
 */
package com.cydelor.stickersdk.shadow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.cydelor.stickersdk.beauty.BeautyEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BeautyEngine.class)
public class ShadowBeautyEngine {

    @Implementation
    protected long initEngine(Context ctx, int width, int height, boolean isv2, Bitmap bmBeautyLut) {
        return NativeHandles.next();
    }

    @Implementation
    protected void uninitEngine(long handle) {
    }

    @Implementation
    protected void setBeautyLevel(long handle, int beautyVal) {
    }

    @Implementation
    protected void setWhiteLevel(long handle, Bitmap bmWhiteLut, float whiteVal) {
    }

    @Implementation
    protected void setBeautyLevelContinues(long handle, float beautyVal) {
    }

    @Implementation
    protected void setWhiteLevelContinues(long handle, float whiteVal) {
    }

    @Implementation
    protected void preProcess(long handle, byte[] rgba, Rect roi, int orientation, float[] faceMaskArray) {
    }

    @Implementation
    protected void process(long handle) {
    }
}
