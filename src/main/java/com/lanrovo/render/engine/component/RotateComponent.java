/*
 * Renders the inherited input texture rotated into the inherited framebuffer through a transform
 * drawer built on first use. It sizes the target so quarter turns swap its sides. setDegrees keeps
 * the angle in 0..359 for render to read, and release frees the drawer so a later render rebuilds
 * it.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.graphics.Matrix;
import android.opengl.GLES20;

import com.lanrovo.render.engine.program.FilterDrawer;
import com.lanrovo.render.engine.util.FilterUtil;

/**
 * Turns its input clockwise by a multiple of 90 degrees. A quarter turn swaps the output's width
 * and height; no turn draws nothing and the input passes on.
 */
public class RotateComponent extends RenderComponent {

    private int degrees = 0;
    private final Matrix matrix = new Matrix();
    private FilterDrawer transformFilter = null;

    public RotateComponent(Context context) {
        super(context, ComponentType.Rotate);
        init(context, false);
    }

    @Override
    public boolean usesCpu() {
        return false;
    }

    public void setDegrees(int degrees) {
        // Normalizes any int: -90 becomes 270 and 450 becomes 90.
        this.degrees = ((degrees % 360) + 360) % 360;
    }

    public int getDegrees() {
        return degrees;
    }

    @Override
    public boolean render() {
        if (fbo == null || texture == null || degrees == 0 || !enabled) {
            return false;
        }
        if (transformFilter == null) {
            transformFilter = new FilterDrawer(FilterUtil.getTransformFilter());
        }
        // True for 90 and 270: a 640x480 input turned 270 degrees gives a 480x640 target.
        boolean swap = degrees % 180 == 90;
        fbo.setTexSize(swap ? texture.getHeight() : texture.getWidth(),
                swap ? texture.getWidth() : texture.getHeight());
        fbo.bindFrameBuffer();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // setRotate replaces the previous transform, so reusing the matrix each frame never
        // accumulates turns.
        matrix.setRotate(degrees);
        transformFilter.setInputTexture(texture);
        transformFilter.setMatrix(matrix);
        transformFilter.draw();
        fbo.unbindFrameBuffer();
        return true;
    }

    @Override
    public void release() {
        if (transformFilter != null) {
            transformFilter.recycle();
            transformFilter = null;
        }
    }
}
