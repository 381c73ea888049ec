/*
 * Runs a GPU pass that redraws the input texture into the assigned framebuffer with brightness,
 * contrast and saturation applied. The pass is skipped when all three values sit near their
 * neutral values. The setters only store values, and render pushes all three to the renderer on
 * every frame. The renderer is created on the first render that actually draws, and release frees
 * it.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.opengl.GLES20;

import com.lanrovo.render.engine.renderer.BrightnessRender;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

/**
 * 亮度调节组件
 */
public class BrightnessComponent extends RenderComponent {

    private static final String TAG = BrightnessComponent.class.getSimpleName();

    private BrightnessRender renderer = null;

    /**
     * Neutral values are 0.5 for brightness and 0 for contrast and saturation; hasAdjustment
     * measures distance from exactly these, so the component starts as a no-op.
     */
    private float brightness = 0.5f;
    private float contrast = 0.0f;
    private float saturation = 0.0f;


    public BrightnessComponent(Context context) {
        super(context, ComponentType.Brightness);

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
    public void release() {
        if (null != renderer) {
            renderer.recycle();
            renderer = null;
        }
    }

    @Override
    public boolean usesCpu() {
        return false;
    }

    @Override
    public boolean render() {
        // A false return means nothing was drawn into fbo this frame: there is no target, every
        // value is neutral, or the component is disabled.
        if (null == fbo || !hasAdjustment() || !enabled) {
            return false;
        }

        if (null == renderer) {
            renderer = new BrightnessRender();
        }

        fbo.bindFrameBuffer();
        // The color buffer is cleared after binding, so the pass starts from an empty target
        // rather than the previous frame's pixels.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        renderer.prepare();

        renderer.setTexture(texture);

        renderer.setBrightness(brightness);
        renderer.setContrast(contrast);
        renderer.setSaturation(saturation);

        renderer.draw();
        fbo.unbindFrameBuffer();

        return true;
    }

    private boolean hasAdjustment() {
        // Each value has a tolerance of 0.01. For example, brightness 0.505 differs by 0.005 and
        // alone does not trigger the pass, while 0.52 differs by 0.02 and does.
        return Math.abs(brightness - 0.5f) > 0.01f
                || Math.abs(contrast - 0.0f) > 0.01f
                || Math.abs(saturation - 0.0f) > 0.01f;
    }


    public void setBrightness(float v) {
        brightness = v;
    }

    public void setContrast(float v) {
        contrast = v;
    }

    public void setSaturation(float v) {
        saturation = v;
    }

}
