/*
 * Wraps a native face-reshaping engine created for a frame size and Context. applyShape forwards
 * the frame size, a FacialShapeLevel bean, a flat landmark array and a format code in one native
 * call. All calls are no-ops while the handle is zero, including after release.
 */
package com.cydelor.stickersdk.facialshape;

import android.content.Context;

import com.lanrovo.render.engine.bean.FacialShapeLevel;

public class FacialShapeEngine
{
    private long engineHandle = 0;

    public FacialShapeEngine(Context context, int width, int height)
    {
        engineHandle = initEngine(context, width, height);
    }

    public void applyShape(int width, int height, FacialShapeLevel level, float[] landMarks, int format)
    {
        if (engineHandle != 0) {
            process(engineHandle, width, height, level, landMarks, format);
        }
    }

    public void release()
    {
        if (engineHandle != 0) {
            uninitEngine(engineHandle);
            engineHandle = 0;
        }
    }

    private native long initEngine(Context context, int frameWidth, int frameHeight);
    private native void uninitEngine(long engineHandle);
    private native void process(long engineHandle, int width, int height, FacialShapeLevel level, float[] landmarks, int format);
}
