/*
 * Stand-in for the GL skin-beauty program that draws a camera frame from its raw bytes (GL shader
 * program).
 */
package com.lanrovo.render.engine.program;

import android.content.Context;

public class BeautyFilter {

    public BeautyFilter(Context context, boolean multiThread) {
    }

    public void setSize(int width, int height) {
    }

    public void setBeautyLevel(float level) {
    }

    public void setWhiteLevel(float level) {
    }

    public void setFrameData(byte[] pixels, int width, int height, boolean flipX, boolean flipY,
                             int rotation, float[][] faces) {
    }

    public void draw() {
    }

    public void recycle() {
    }
}
