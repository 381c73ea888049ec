/*
 * Wraps a native makeup renderer created for a frame size with an Android Context. updateLandMarks
 * supplies face points. Each apply method runs one pass (lips, eyebrow, blusher or light) from a
 * texture and a background texture at the given level. Each public method is a silent no-op while
 * the handle is zero, so calls after release or after a failed init do nothing.
 */
package com.cydelor.stickersdk.facialmakeup;

import android.content.Context;

import com.cydelor.mediabridgelib.detect.DetectUtils;

public class FacialMakeupEngine
{
    /**
     * Zero until initEngine succeeds and again after release; every method tests it before
     * touching native code.
     */
    private long engineHandle = 0;

    public FacialMakeupEngine(Context context, int width, int height)
    {
        // The result is not checked here, so a zero handle leaves the object inert rather than
        // failing.
        engineHandle = initEngine(context, width, height);
    }

    public void updateLandMarks(float[] landmarks)
    {
        if (engineHandle != 0) {
            // This is a Java assert, so it runs only when assertions are enabled. It expects a
            // flat array holding two floats for each of getFaceCountNum() entries.
            assert landmarks.length == DetectUtils.getFaceCountNum() * 2;
            setLandMarks(engineHandle, landmarks);
        }
    }

    public void applyLips(int texID, int bg_texID, float lipsLevel)
    {
        if (engineHandle != 0) {
            processLips(engineHandle, texID, bg_texID, lipsLevel);
        }
    }

    public void applyEyeBrow(int texID, int bg_texID, float eyebrowLevel)
    {
        if (engineHandle != 0) {
            processEyeBrow(engineHandle, texID, bg_texID, eyebrowLevel);
        }
    }

    public void applyBlusher(int texID, int bg_texID, float blusherLevel)
    {
        if (engineHandle != 0) {
            processBlusher(engineHandle, texID, bg_texID, blusherLevel);
        }
    }

    public void applyLight(int texID, int bg_texID, float lightLevel)
    {
        if (engineHandle != 0) {
            processLight(engineHandle, texID, bg_texID, lightLevel);
        }
    }

    public void release()
    {
        if (engineHandle != 0) {
            uninitEngine(engineHandle);
            // Resetting to zero makes a repeated release, or any later apply call, a no-op.
            engineHandle = 0;
        }
    }

    private native long initEngine(Context context, int frameWidth, int frameHeight);
    private native void  uninitEngine(long engineHandle);
    private native void setLandMarks(long engineHandle, float[] landMark2Ds);
    private native void processLips(long engineHandle, int texID, int bgTexID, float level);
    private native void processEyeBrow(long engineHandle, int texID, int bgTexID, float level);
    private native void processBlusher(long engineHandle, int texID, int bgTexID, float level);
    private native void processLight(long engineHandle, int texID, int bgTexID, float level);
}
