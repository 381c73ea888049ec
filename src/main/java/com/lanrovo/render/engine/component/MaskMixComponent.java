/*
 * Draws the input texture through a MaskFilter that holds a bitmap mask, writing into the fbo.
 * setMask controls both the mask and whether render draws at all.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.lanrovo.render.engine.program.MaskFilter;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

import java.lang.ref.WeakReference;

public class MaskMixComponent extends RenderComponent {

    private MaskFilter maskFilter = null;

    /**
     * A weak reference is enough because it is only used to tell whether the same bitmap is set
     * again, and it does not keep the bitmap alive.
     */
    private WeakReference<Bitmap> maskRef;
    private boolean hasMask = true;

    public MaskMixComponent(Context context) {
        super(context, ComponentType.MaskMix);
        init(context, false);
    }

    @Override
    public void init(Context context, boolean ready) {
        super.init(context, ready);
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

    @Override
    public void release() {
        if (maskFilter != null) {
            maskFilter.recycle();
            maskFilter = null;
        }
        maskRef = null;
    }

    @Override
    public boolean render() {
        if (fbo == null || texture == null || maskFilter == null || !hasMask) {
            return false;
        }

        fbo.bindFrameBuffer();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        maskFilter.setInputTexture(texture);
        maskFilter.draw();
        fbo.unbindFrameBuffer();

        return true;
    }

    /**
     * null turns masking off but keeps the filter and the loaded mask, so setting the same bitmap
     * again is not reloaded. A different bitmap, or one after the old one was collected or after
     * release, is loaded into the filter, and the filter is created on first use.
     */
    public void setMask(Bitmap bitmap) {
        if (bitmap == null) {
            hasMask = false;
            return;
        }

        hasMask = true;
        if (maskRef == null || maskRef.get() != bitmap) {
            maskRef = new WeakReference<>(bitmap);
            if (maskFilter == null) {
                maskFilter = new MaskFilter();
            }

            maskFilter.setMask(bitmap);
        }
    }
}
