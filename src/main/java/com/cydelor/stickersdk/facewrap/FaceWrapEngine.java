/*
 * Wraps a native face-warping engine that is reached only through an opaque handle. The
 * constructor creates that engine for a frame size. The setters push eye, slim and distortion
 * levels, the effect type, landmarks and the input texture into it, and renderFrame asks it to
 * draw. Every public method first checks that the handle is non-zero. release frees the native
 * side and zeroes the handle, so any later call fails that check.
 */
package com.cydelor.stickersdk.facewrap;

import com.cydelor.common.utils.AssertUtil;
import com.cydelor.mediabridgelib.detect.DetectUtils;

public class FaceWrapEngine
{
    /**
     * Pointer-sized native handle from initEngine; zero means the engine was never created or has
     * been released.
     */
    private long engineHandle = 0;

    public FaceWrapEngine(int width, int height)
    {
        // The face count passed in comes from DetectUtils. The last argument, isImgdetect, is
        // always false from this constructor. A zero result fails the check on the next line.
        engineHandle = initEngine(width, height, DetectUtils.getFaceCountNum(), false);
        AssertUtil.assertTrue(engineHandle != 0);
    }

    public void setEyeEnlargeLevel(float level)
    {
        AssertUtil.assertTrue(engineHandle != 0);
        // Like the other setters, this only forwards the value to the native engine. Any clamping
        // or range check happens on the native side, not here.
        setEnlargeEyeLevel(engineHandle, level);
    }

    public void setFaceSlimLevel(float level)
    {
        AssertUtil.assertTrue(engineHandle != 0);
        setSlimLevel(engineHandle, level);
    }

    public void setDistortionStrength(float level)
    {
        AssertUtil.assertTrue(engineHandle != 0);
        setDistortionLevel(engineHandle, level);
    }

    public void updateLandMarks(float[][] landmarks, float[][] extras, boolean isMirror, int orientation)
    {
        AssertUtil.assertTrue(engineHandle != 0);
        setLandMarks(engineHandle, landmarks, extras, isMirror, orientation);
    }

    public void updateFrameTexture(int textureID)
    {
        AssertUtil.assertTrue(engineHandle != 0);
        updateFrameTexID(engineHandle, textureID);
    }

    public void renderFrame()
    {
        AssertUtil.assertTrue(engineHandle != 0);
        draw(engineHandle);
    }

    public void setEffectType(int type)
    {
        AssertUtil.assertTrue(engineHandle != 0);
        setFaceWrapEffectType(engineHandle, type);
    }

    public void release()
    {
        AssertUtil.assertTrue(engineHandle != 0);
        unInitEngine(engineHandle);
        // Zeroing after unInitEngine keeps the freed native object from being reached again. A
        // second release, or any setter after release, fails the non-zero check.
        engineHandle = 0;
    }

    public native long initEngine(int width, int height, int FaceNum, boolean isImgdetect);
    public native void unInitEngine(long engineHandle);
    public native void setLandMarks(long engineHandle, float[][] faceLandMarks, float[][] extras, boolean isMirror, int orientation);
    public native void updateFrameTexID(long engineHandle, int textureID);
    public native void setEnlargeEyeLevel(long engineHandle, float level);
    public native void setSlimLevel(long engineHandle, float level);
    public native void setDistortionLevel(long engineHandle, float level);
    public native void setFaceWrapEffectType(long engineHandle, int type);
    public native void draw(long engineHandle);


}
