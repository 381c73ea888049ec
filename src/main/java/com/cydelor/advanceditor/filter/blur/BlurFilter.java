/*
 * Turns a source bitmap and a same-sized mask bitmap into textures, then produces a filtered
 * texture on demand. The setters only record state. The work happens in updateComponents, which
 * passes the source through when blur is off. Otherwise it runs a Gaussian blur pass and feeds its
 * output, the original and the mask into a masked mix pass. Because the mask size is checked
 * against the last source, the source must be set before the mask. release frees the textures and
 * both passes, and updateComponents recreates the passes if they are gone.
 */
package com.cydelor.advanceditor.filter.blur;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanrovo.render.engine.RenderEngine;
import com.cydelor.advanceditor.filter.blur.pass.GaussianBlurPass;
import com.cydelor.advanceditor.filter.blur.pass.MaskedBlurPass;
import com.cydelor.mediabridgelib.gles.Texture;

public class BlurFilter extends RenderEngine {
    /**
     * Size of the last source bitmap, used only to validate the mask.
     */
    private int width2;
    private int height2;
    private Texture maskTexture = null;

    private int blurCenterX = 0;
    private int blurCenterY = 0;
    private boolean blurEnabled = false;
    private float blurRadius = 1.0f;

    private GaussianBlurPass gaussianPass = new GaussianBlurPass();
    private MaskedBlurPass maskPass = new MaskedBlurPass();

    public BlurFilter(Context context) {
        super(context, null, false);
    }

    @Override
    public void setSourceBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            // A null bitmap keeps whatever source texture was loaded before.
            return;
        }

        // Reuses one Texture object and reloads it for each new source.
        if (sourceTexture == null) {
            sourceTexture = new Texture();
        }
        sourceTexture.load(bitmap);
        width2 = bitmap.getWidth();
        height2 = bitmap.getHeight();
    }

    public void setMaskBitmap2(Bitmap bitmap) {
        // A mask whose size differs from the source is ignored silently. Before any source is set,
        // the stored size is 0 by 0, so no mask is accepted.
        if (bitmap != null && bitmap.getWidth() == width2 && bitmap.getHeight() == height2) {
            if (maskTexture == null) {
                maskTexture = new Texture();
            }
            maskTexture.load(bitmap);
        }
    }

    public void setBlurCenter(int centerX, int centerY) {
        this.blurCenterX = centerX;
        this.blurCenterY = centerY;
    }

    public void setBlurEnabled(boolean bool) {
        this.blurEnabled = bool;
    }

    public void setBlurRadius(float percent) {
        // The value is passed unchanged to GaussianBlurPass.setBlurSize, where it is divided by a
        // dimension in pixels.
        this.blurRadius = percent;
    }

    /**
     * Returns null with no source. Returns the source texture itself when blur is disabled.
     * Returns null when blur is enabled but no mask is loaded, in which case outputTexture keeps
     * its previous value. Otherwise it returns the mask pass output, which is that pass's FBO
     * texture and is replaced by the next call.
     */
    public Texture updateComponents() {
        Texture outTex = null;
        if (sourceTexture != null) {
            if (!blurEnabled) {
                // outputTexture now refers to the same object as sourceTexture.
                outputTexture = sourceTexture;
                outTex = outputTexture;
            } else if (maskTexture != null) {
                Texture curTex = sourceTexture;
                Texture maskTex = maskTexture;
                // Passes are nulled by release, so they are rebuilt here if the filter is used
                // again.
                if (gaussianPass == null) {
                    gaussianPass = new GaussianBlurPass();
                }
                gaussianPass.setBlurSize(blurRadius);
                // The blur center is passed as the view size. GaussianBlurPass divides by the
                // larger of this and the texture size, so a center beyond the texture width or
                // height shrinks the blur step.
                gaussianPass.setViewSize(blurCenterX, blurCenterY);
                gaussianPass.setFlip(0, 0);
                gaussianPass.setInputTexture(curTex);
                gaussianPass.draw();

                if (maskPass == null) {
                    maskPass = new MaskedBlurPass();
                }

                // The mix pass samples the unblurred source alongside the blurred copy and the
                // mask.
                maskPass.setInputTexture(curTex);
                maskPass.setBlurTexture(gaussianPass.getOutputTexture());
                maskPass.setMaskTexture(maskTex);
                maskPass.draw();

                outputTexture = maskPass.getOutputTexture();
                outTex = outputTexture;
            }
        }

        return outTex;
    }


    @Override
    public void release() {
        if (sourceTexture != null) {
            sourceTexture.recycle();
            sourceTexture = null;
        }

        if (outputTexture != null) {
            outputTexture.recycle();
            outputTexture = null;
        }

        if (maskTexture != null) {
            maskTexture.recycle();
            maskTexture = null;
        }

        if (gaussianPass != null) {
            gaussianPass.recycle();
            gaussianPass = null;
        }

        if (maskPass != null) {
            maskPass.recycle();
            maskPass = null;
        }
    }
}
