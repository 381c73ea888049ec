/*
 * Stand-in for the native 3-D sticker engine that draws a model over the faces (native library,
 * a renderer). Nothing is drawn.
 */
package com.cydelor.stickersdk.threedimension;

import android.graphics.Bitmap;

public class ThreeDimensionEngine {

    public ThreeDimensionEngine(int width, int height) {
    }

    public void setModel(Bitmap texture, float templeLength) {
    }

    public void setFaceData(float[][] keyPoints, float[][] visibility, float[][] faceRects,
                            float[][] others, float[] angles, boolean mirror, int orientation) {
    }

    public void render() {
    }

    public void release() {
    }
}
