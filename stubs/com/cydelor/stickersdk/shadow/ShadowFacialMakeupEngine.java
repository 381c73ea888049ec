/*
 * Stand-in for the native makeup library behind FacialMakeupEngine (native code): a Robolectric
 * shadow of its native methods. It hands out a handle; nothing is drawn.
 */
package com.cydelor.stickersdk.shadow;

import android.content.Context;

import com.cydelor.stickersdk.facialmakeup.FacialMakeupEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FacialMakeupEngine.class)
public class ShadowFacialMakeupEngine {

    @Implementation
    protected long initEngine(Context context, int frameWidth, int frameHeight) {
        return NativeHandles.next();
    }

    @Implementation
    protected void uninitEngine(long engineHandle) {
    }

    @Implementation
    protected void setLandMarks(long engineHandle, float[] landMark2Ds) {
    }

    @Implementation
    protected void processLips(long engineHandle, int texID, int bgTexID, float level) {
    }

    @Implementation
    protected void processEyeBrow(long engineHandle, int texID, int bgTexID, float level) {
    }

    @Implementation
    protected void processBlusher(long engineHandle, int texID, int bgTexID, float level) {
    }

    @Implementation
    protected void processLight(long engineHandle, int texID, int bgTexID, float level) {
    }
}
