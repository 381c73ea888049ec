/*
 * Runs a single GPU color-grading pass covering exposure, contrast, saturation, hue, temperature,
 * tint, sharpness and vignette. Each value starts at the renderer's default, and the pass is
 * skipped while all eight stay within the renderer's threshold of those defaults. Setters only
 * record values. render binds the target, lazily creates the renderer, passes it the input
 * texture, the target size and all eight values, then draws.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.opengl.GLES20;

import com.lanrovo.render.engine.renderer.ColorAdjustRender;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class ColorAdjustComponent extends RenderComponent {

    private ColorAdjustRender colorRender = null;

    /**
     * Defaults come from the same ColorAdjustRender constants that hasAdjustment compares against,
     * so a freshly built component draws nothing until a value is moved.
     */
    private float exposure = ColorAdjustRender.DEFAULT_EXPOSURE;
    private float contrast = ColorAdjustRender.DEFAULT_CONTRAST;
    private float saturation = ColorAdjustRender.DEFAULT_SATURATION;
    private float hue = ColorAdjustRender.DEFAULT_HUE;
    private float temperature = ColorAdjustRender.DEFAULT_TEMPERATURE;
    private float tint = ColorAdjustRender.DEFAULT_TINT;
    private float sharpness = ColorAdjustRender.DEFAULT_SHARPNESS;
    private float vignette = ColorAdjustRender.DEFAULT_VIGNETTE;

    public ColorAdjustComponent(Context context) {
        super(context, ComponentType.ColorAdjust);

        init(context, false);
    }

    @Override
    public void init(Context context, boolean multiThread) {
        super.init(context, multiThread);
    }

    @Override
    public void setTexture(Texture t) {
        super.setTexture(t);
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
    public boolean usesCpu() {
        return false;
    }

    @Override
    public void release() {
        if (null != colorRender) {
            colorRender.recycle();
            colorRender = null;
        }
    }

    @Override
    public boolean render() {
        // A false return means no output was written: there is no target framebuffer, no value
        // differs from its default, or the component is disabled.
        if (null == fbo || !hasAdjustment() || !enabled) {
            return false;
        }

        fbo.bindFrameBuffer();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // The renderer is created lazily inside the bound framebuffer on the first frame that has
        // an adjustment, and it is reused until release.
        if (null == colorRender) {
            colorRender = new ColorAdjustRender();
        }

        colorRender.prepare();
        colorRender.setTexture(texture);
        // The render size is taken from the output framebuffer, not from the input texture, so the
        // two may differ in size.
        colorRender.setSize(fbo.getWidth(), fbo.getHeight());

        // All eight values are re-sent every frame, because the setters below only update fields
        // and never reach the renderer directly.
        colorRender.setExposure(exposure);
        colorRender.setContrast(contrast);
        colorRender.setSaturation(saturation);
        colorRender.setHue(hue);
        colorRender.setTemperature(temperature);
        colorRender.setSharpness(sharpness);
        colorRender.setTint(tint);
        colorRender.setVignette(vignette);

        colorRender.draw();

        fbo.unbindFrameBuffer();
        return true;
    }

    private boolean hasAdjustment() {
        // A value counts as changed only when its distance from its default exceeds
        // ColorAdjustRender.THRESHOLD. One changed value is enough to run the whole pass with all
        // eight settings.
        return Math.abs(exposure - ColorAdjustRender.DEFAULT_EXPOSURE) > ColorAdjustRender.THRESHOLD
                || Math.abs(contrast - ColorAdjustRender.DEFAULT_CONTRAST) > ColorAdjustRender.THRESHOLD
                || Math.abs(saturation - ColorAdjustRender.DEFAULT_SATURATION) > ColorAdjustRender.THRESHOLD
                || Math.abs(hue - ColorAdjustRender.DEFAULT_HUE) > ColorAdjustRender.THRESHOLD
                || Math.abs(temperature - ColorAdjustRender.DEFAULT_TEMPERATURE) > ColorAdjustRender.THRESHOLD
                || Math.abs(tint - ColorAdjustRender.DEFAULT_TINT) > ColorAdjustRender.THRESHOLD
                || Math.abs(sharpness - ColorAdjustRender.DEFAULT_SHARPNESS) > ColorAdjustRender.THRESHOLD
                || Math.abs(vignette - ColorAdjustRender.DEFAULT_VIGNETTE) > ColorAdjustRender.THRESHOLD;
    }

    /**
     * Like the other setters here, this takes effect on the next render call, not immediately.
     */
    public void setExposure(float v) {
        exposure = v;
    }

    public void setContrast(float v) {
        contrast = v;
    }

    public void setSaturation(float v) {
        saturation = v;
    }


    public void setHue(float v) {
        hue = v;
    }

    public void setTemperature(float v) {
        temperature = v;
    }

    public void setTint(float v) {
        tint = v;
    }

    public void setSharpness(float v) {
        sharpness = v;
    }

    public void setVignette(float v) {
        vignette = v;
    }

}
