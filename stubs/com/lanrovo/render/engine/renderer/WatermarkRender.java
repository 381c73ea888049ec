/*
 * Stand-in for the GL program that draws a watermark bitmap over its input (GL shader program;
 * imported from two packages, with the image and matrix setters under several names).
 */
package com.lanrovo.render.engine.renderer;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.lanrovo.render.engine.program.BlendFilter;

public class WatermarkRender extends BlendFilter {
    private Bitmap image;
    private final Matrix matrix = new Matrix();

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setWatermarkBitmap(Bitmap bitmap) {
        setImage(bitmap);
    }

    public void setWatermarkImage(Bitmap bitmap) {
        setImage(bitmap);
    }

    public void setMatrix(Matrix m) {
        matrix.set(m);
    }

    public void setWatermarkMatrix(Matrix m) {
        setMatrix(m);
    }

    @Override
    public void recycle() {
        super.recycle();
        image = null;
    }
}
