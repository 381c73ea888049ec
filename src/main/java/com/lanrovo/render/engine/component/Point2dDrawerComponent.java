/*
 * Draws the input texture into the fbo through a BlendFilter, then draws each set of 2d points
 * over it with PointDrawer2d. setPoints supplies the data, and render returns false until it has.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.opengl.GLES20;

import com.lanrovo.render.engine.program.BlendFilter;
import com.lanrovo.render.engine.program.PointDrawer2d;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

/**
 * A Component that renders 2d point data.
 *
 * @see PointDrawer2d
 */
public class Point2dDrawerComponent extends RenderComponent {

    private float[][] points = null;
    private int pointSize = 0;

    private PointDrawer2d pointDrawer2d;
    private BlendFilter blendFilter;

    public Point2dDrawerComponent(Context context) {
        super(context, ComponentType.Point2dDrawer);
        init(context, false);
    }

    @Override
    public void init(Context context, boolean ready) {
        super.init(context, ready);
        pointDrawer2d = new PointDrawer2d();
        blendFilter = new BlendFilter();
    }

    @Override
    public boolean usesCpu() {
        return false;
    }

    /**
     * Get result texture.
     *
     * @return
     */
    @Override
    public Texture getOutputTexture() {
        return super.getOutputTexture();
    }

    @Override
    public void setFbo(FBO fbo) {
        super.setFbo(fbo);
    }

    /**
     * Release the point drawer and the blend filter.
     * Must be called on OpenGL thread.
     */
    @Override
    public void release() {
        if (pointDrawer2d != null) {
            pointDrawer2d.release();
            pointDrawer2d = null;
        }

        if (blendFilter != null) {
            blendFilter.recycle();
            blendFilter = null;
        }
    }

    /**
     * Render the input texture and the points into the FBO.
     *
     * @return
     */
    @Override
    public boolean render() {
        if (fbo == null || points == null) {
            return false;
        }

        fbo.bindFrameBuffer();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // The input is drawn before the points, so the points end up on top of the frame.
        blendFilter.setInputTexture(texture);
        blendFilter.draw();

        for (int i = 0; i < points.length; i++) {
            // Every point set uses the same pointSize, and the fbo size is passed so the drawer
            // can size its output.
            pointDrawer2d.drawPoints(points[i], 1.0f, pointSize, fbo.getWidth(), fbo.getHeight());
        }
        fbo.unbindFrameBuffer();

        return true;
    }

    /**
     * Of all its arguments, only points and pointSize are stored.
     */
    public void setPoints(float[][] points, float[][] positions, float[][] normals, float[][] colors,
                          float[][] faces, float[] transforms, int pointSize, int width, int height) {
        this.points = points;
        this.pointSize = pointSize;
    }
}
