/*
 * Stand-in for the CPU skin-beauty renderer (native beauty library plus a GL upload). Nothing is
 * drawn.
 */
package com.lanrovo.render.engine.renderer;

import android.content.Context;

public class CpuBeautyRender {
    public CpuBeautyRender(Context context) {
    }

    public void processFrame(byte[] data, int width, int height, boolean flipped, float[][] landmarks) {
    }

    public void setLevel(int level) {
    }

    public void draw() {
    }

    public void recycle() {
    }
}
