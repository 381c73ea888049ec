/*
 * Blurs a texture with the Gaussian blur shader in separable passes, drawing through two
 * framebuffers. draw runs six rounds. Each round renders horizontally into one FBO and then
 * vertically into the other, and each result becomes the next input. The sample step is blurSize
 * divided by the larger of the view size and the texture size. The result is the vertical FBO's
 * texture: draw overwrites it, and recycle frees it.
 */
package com.cydelor.advanceditor.filter.blur.pass;

import android.opengl.GLES20;

import com.lanrovo.render.engine.program.FilterDrawer;
import com.lanrovo.render.engine.filter.FilterFactory;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class GaussianBlurPass extends FilterDrawer {
    private Texture inputTexture;
    private Texture outputTexture;
    private int viewWidth = 0, viewHeight = 0;
    /**
     * Two targets, so no draw samples the texture it is rendering into.
     */
    private FBO fboHorizontal, fboVertical;

    /**
     * Default step in texels when setBlurSize is never called.
     */
    float blurSize = 10;

    public GaussianBlurPass() {
        super(FilterFactory.getGaussBlurFilter());

        fboHorizontal = new FBO();
        fboHorizontal.initFBO();

        fboVertical = new FBO();
        fboVertical.initFBO();
    }

    /**
     * Sent as integer shader uniforms; BlurFilter always passes 0, 0.
     */
    public void setFlip(int horizontal, int vertical) {
        setUniform1i("flipHorizontal", horizontal);
        setUniform1i("flipVertical", vertical);
    }

    private void setTexelOffset(float texelWidthOffset, float texelHeightOffset) {
        setUniform1f("texelWidthOffset", texelWidthOffset);
        setUniform1f("texelHeightOffset", texelHeightOffset);
    }

    @Override
    public void setInputTexture(Texture texture) {
        // A null texture leaves the previous input in place.
        if (texture != null) {
            setUniformTexture("inputImageTexture", texture);
            inputTexture = texture;
        }
    }

    public void setBlurSize(float blursize) {
        this.blurSize = blursize;
    }

    public void setViewSize(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    /**
     * Converts blurSize into a texture-coordinate offset along one axis. Example: blurSize 10,
     * texture width 1000 and view width 0 give 10 / 1000 = 0.01, a 10-texel step. A view width of
     * 2000 would halve it to 0.005.
     */
    private void applyPass(boolean horizontal) {
        if (horizontal) {
            float sizeW = Math.max(viewWidth, inputTexture.getWidth());
            setTexelOffset(blurSize / sizeW, 0.0f);
        } else {
            float sizeH = Math.max(viewHeight, inputTexture.getHeight());
            setTexelOffset(0.0f, blurSize / sizeH);
        }
    }

    public Texture getOutputTexture() {
        return outputTexture;
    }

    @Override
    public void draw() {
        if (inputTexture != null) {
            // The original input is only read. Each round reads the previous round's FBO texture.
            outputTexture = inputTexture;
            // six rounds of separable horizontal + vertical blur
            for (int i = 0; i < 6; i++) {
                // Each FBO is sized to the texture it is about to sample.
                fboHorizontal.setTexSize(outputTexture.getWidth(), outputTexture.getHeight());
                fboHorizontal.bindFrameBuffer();
                // Clears to opaque white before drawing.
                GLES20.glClearColor(1, 1, 1, 1);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                // Rebinds the shader input to the current intermediate texture. This overrides the
                // binding made in setInputTexture after the first pass.
                setUniformTexture("inputImageTexture", outputTexture);
                applyPass(true);
                super.draw();
                fboHorizontal.unbindFrameBuffer();
                outputTexture = fboHorizontal.getTexture();

                fboVertical.setTexSize(outputTexture.getWidth(), outputTexture.getHeight());
                fboVertical.bindFrameBuffer();
                GLES20.glClearColor(1, 1, 1, 1);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                setUniformTexture("inputImageTexture", outputTexture);
                applyPass(false);
                super.draw();
                fboVertical.unbindFrameBuffer();
                // After the sixth round this holds the final blur.
                outputTexture = fboVertical.getTexture();
            }
        }
    }

    @Override
    public void recycle() {
        // Frees both framebuffers. A recycled pass cannot draw again, which is why BlurFilter
        // builds new instances after release.
        super.recycle();
        if (fboVertical != null) {
            fboVertical.uninitFBO();
            fboVertical = null;
        }
        if (fboHorizontal != null) {
            fboHorizontal.uninitFBO();
            fboHorizontal = null;
        }
    }
}
