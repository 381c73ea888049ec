/*
 * Stand-in for the native face-warp library behind FaceWrapEngine (native code): a Robolectric
 * shadow of its native methods. It hands out a handle and keeps the last levels given.
 */
package com.cydelor.stickersdk.shadow;

import com.cydelor.stickersdk.facewrap.FaceWrapEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FaceWrapEngine.class)
public class ShadowFaceWrapEngine {
    /** The last levels any engine was given. */
    public static float slimLevel;
    public static float enlargeEyeLevel;

    @Implementation
    public long initEngine(int width, int height, int faceNum, boolean isImgdetect) {
        return NativeHandles.next();
    }

    @Implementation
    public void unInitEngine(long engineHandle) {
    }

    @Implementation
    public void setLandMarks(long engineHandle, float[][] faceLandMarks, float[][] extras, boolean isMirror, int orientation) {
    }

    @Implementation
    public void updateFrameTexID(long engineHandle, int textureID) {
    }

    @Implementation
    public void setEnlargeEyeLevel(long engineHandle, float level) {
        enlargeEyeLevel = level;
    }

    @Implementation
    public void setSlimLevel(long engineHandle, float level) {
        slimLevel = level;
    }

    @Implementation
    public void setDistortionLevel(long engineHandle, float level) {
    }

    @Implementation
    public void setFaceWrapEffectType(long engineHandle, int type) {
    }

    @Implementation
    public void draw(long engineHandle) {
    }
}
