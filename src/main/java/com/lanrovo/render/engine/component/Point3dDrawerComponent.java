/*
 * Draws the input texture into the fbo through a BlendFilter, then draws each 3d point set with
 * PointDrawer3d using per-set normals, colours and point sizes. render returns false while
 * positions is null.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.opengl.GLES20;

import com.lanrovo.render.engine.program.BlendFilter;
import com.lanrovo.render.engine.program.PointDrawer3d;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

/**
 * A Component that renders point data.
 *
 * @see PointDrawer3d
 */
public class Point3dDrawerComponent extends RenderComponent {

    private float[][] points = null;
    private float[][] positions = null;
    private float[][] normals = null;
    private float[] pointSizes = null;
    private float[][] colors = null;
    private int pointCount = 0;

    private PointDrawer3d pointDrawer3d;
    private BlendFilter blendFilter;

    public Point3dDrawerComponent(Context context) {
        super(context, ComponentType.Point3dDrawer);
        init(context, false);
    }

    @Override
    public void init(Context context, boolean ready) {
        super.init(context, ready);
        pointDrawer3d = new PointDrawer3d();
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
        if (pointDrawer3d != null) {
            pointDrawer3d.release();
            pointDrawer3d = null;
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
        if (fbo == null || positions == null) {
            return false;
        }

        fbo.bindFrameBuffer();
        // Depth testing is turned on before anything is drawn, so it stays on while the points are
        // drawn.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        blendFilter.setInputTexture(texture);
        blendFilter.draw();

        // normals, colors and pointSizes are indexed with the same i as positions, so each must
        // have at least positions.length entries.
        for (int i = 0; i < positions.length; i++) {
            pointDrawer3d.drawPoints(positions[i], normals[i], colors[i],
                    pointSizes[i], fbo.getWidth(), fbo.getHeight());
        }
        fbo.unbindFrameBuffer();

        return true;
    }
}
