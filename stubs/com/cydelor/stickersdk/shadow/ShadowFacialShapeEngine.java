/*
 * Stand-in for the native face-reshape library behind FacialShapeEngine (native code): a
 * Robolectric shadow of its native methods. It hands out a handle and keeps the last face
 * points; nothing is drawn.
 */
package com.cydelor.stickersdk.shadow;

import android.content.Context;

import com.cydelor.stickersdk.facialshape.FacialShapeEngine;
import com.lanrovo.render.engine.bean.FacialShapeLevel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FacialShapeEngine.class)
public class ShadowFacialShapeEngine {
    /** The face points the last shape was applied with. */
    public static float[] landmarks;

    @Implementation
    protected long initEngine(Context context, int frameWidth, int frameHeight) {
        return NativeHandles.next();
    }

    @Implementation
    protected void uninitEngine(long engineHandle) {
    }

    @Implementation
    protected void process(long engineHandle, int width, int height, FacialShapeLevel level, float[] landmarks, int format) {
        ShadowFacialShapeEngine.landmarks = landmarks.clone();
    }
}
