/*
 * Flips the input texture horizontally through a transform FilterDrawer driven by an android
 * Matrix. render draws only when a non-identity matrix is set, so with no flip it returns false.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.graphics.Matrix;
import android.opengl.GLES20;

import com.lanrovo.render.engine.program.FilterDrawer;
import com.lanrovo.render.engine.util.FilterUtil;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class MirrorComponent extends RenderComponent {

    private boolean flipped = false;
    private Matrix matrix = null;
    private FilterDrawer transformFilter = null;

    public MirrorComponent(Context context) {
        super(context, ComponentType.Mirror);
        init(context, false);
    }

    @Override
    public void init(Context context, boolean ready) {
        super.init(context, ready);
        if (transformFilter == null) {
            transformFilter = new FilterDrawer(FilterUtil.getTransformFilter());
        }
    }

    @Override
    public boolean usesCpu() {
        return false;
    }

    @Override
    public void setTexture(Texture texture) {
        super.setTexture(texture);
    }

    @Override
    public Texture getOutputTexture() {
        return super.getOutputTexture();
    }

    @Override
    public void setFbo(FBO fbo) {
        super.setFbo(fbo);
    }

    /**
     * Release all the resources associated.
     * Must be called on OpenGL thread.
     */
    @Override
    public void release() {
        if (transformFilter != null) {
            transformFilter.recycle();
            transformFilter = null;
        }
    }

    @Override
    public boolean render() {
        if (fbo == null || transformFilter == null
                || matrix == null
                || matrix.isIdentity()) {
            return false;
        }

        fbo.bindFrameBuffer();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        transformFilter.setInputTexture(texture);
        transformFilter.setMatrix(matrix);
        transformFilter.draw();
        fbo.unbindFrameBuffer();

        return true;
    }

    /**
     * setScale(-1, 1) mirrors the x axis, and reset returns to identity, which render then skips.
     * The matrix is created on the first call, so render returns false until this has been called.
     */
    public void setFlipped(boolean flipped) {
        if (matrix == null) {
            matrix = new Matrix();
        }

        if (flipped) {
            matrix.setScale(-1, 1);
        } else {
            matrix.reset();
        }

        this.flipped = flipped;
    }
}
