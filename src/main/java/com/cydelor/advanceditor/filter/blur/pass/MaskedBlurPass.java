/*
 * Renders the mix-blur shader once into a framebuffer the size of the input texture. The shader
 * samples the original, blurred and mask textures bound by the setters. Each setter ignores null,
 * so earlier bindings stay in effect. The output is the FBO's texture, which is replaced on each
 * draw and freed by recycle.
 */
package com.cydelor.advanceditor.filter.blur.pass;

import android.opengl.GLES20;

import com.lanrovo.render.engine.program.FilterDrawer;
import com.lanrovo.render.engine.filter.FilterFactory;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class MaskedBlurPass extends FilterDrawer {
    private Texture inputTexture;
    private Texture outputTexture;
    private Texture maskTexture;

    /**
     * Created at field initialization and initialized in the constructor.
     */
    private FBO fbo = new FBO();

    public MaskedBlurPass() {
        super(FilterFactory.getMixBlurFilter());

        fbo.initFBO();
    }

    @Override
    public void setInputTexture(Texture texture) {
        if (texture != null) {
            setUniformTexture("inputImageTexture", texture);
            inputTexture = texture;
        }
    }

    public void setBlurTexture(Texture texture) {
        // Only the uniform is bound; the blur texture is not kept in a field.
        if (texture != null) {
            setUniformTexture("inputBlurTexture", texture);
        }
    }

    public void setMaskTexture(Texture texture) {
        if (texture != null) {
            setUniformTexture("maskTexture", texture);
            this.maskTexture = texture;
        }
    }

    public Texture getOutputTexture() {
        return outputTexture;
    }

    @Override
    public void draw() {
        if (inputTexture != null) {
            // A placeholder for the output; it is replaced once the framebuffer draw finishes.
            outputTexture = inputTexture;

            // The output takes the input's size, not the size of the blur or mask texture.
            fbo.setTexSize(inputTexture.getWidth(), inputTexture.getHeight());
            fbo.bindFrameBuffer();
            GLES20.glClearColor(1, 1, 1, 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // Rebinds the stored mask before drawing. If no mask was ever set, this passes null
            // and does nothing.
            setMaskTexture(maskTexture);
            super.draw();
            fbo.unbindFrameBuffer();
            outputTexture = fbo.getTexture();
        }
    }

    @Override
    public void recycle() {
        // After this the pass cannot draw, because the FBO is gone.
        super.recycle();
        if (fbo != null) {
            fbo.uninitFBO();
            fbo = null;
        }
    }
}
