/*
 * Runs a beauty pass whose renderer is fed raw frame bytes on the CPU through processFrame and
 * then draws its result into the assigned framebuffer. A level in the 0 to 1 range is sent to the
 * renderer as an integer percent. Disabling the component sends level 0 instead of skipping the
 * draw, so a frame is still written to the output.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.opengl.GLES20;

import com.lanrovo.render.engine.data.StickerConfigInfo;
import com.lanrovo.render.engine.renderer.CpuBeautyRender;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class CpuBeautyComponent extends RenderComponent {

    private static final float DEFAULT_BEAUTY_LEVEL = StickerConfigInfo.PRE_BEAUTY_LEVEL;
    private static final float DEFAULT_WHITEN_LEVEL = StickerConfigInfo.PRE_WHITE_LEVEL;

    private CpuBeautyRender cpuBeautyRender;
    private float smoothLevel = DEFAULT_BEAUTY_LEVEL;
    private float whitenLevel = DEFAULT_WHITEN_LEVEL;
    private float beautyLevel = 0.5f;
    private boolean flipped = false;

    public CpuBeautyComponent(Context context) {
        super(context, ComponentType.CPUBeauty);

        init(context, false);
    }

    @Override
    public void init(Context context, boolean multiThread) {
        super.init(context, multiThread);

        // The renderer is built here, and the constructor calls init, so it exists from
        // construction until release sets it to null.
        cpuBeautyRender = new CpuBeautyRender(context);
    }

    /**
     * The upstream texture is ignored; this component's input is the byte data passed to
     * processFrame.
     */
    @Override
    public void setTexture(Texture t) {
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
        if (null != cpuBeautyRender) {
            cpuBeautyRender.recycle();
            cpuBeautyRender = null;
        }
    }

    @Override
    public boolean usesCpu() {
        return true;
    }

    /**
     * The flipped flag stored by setFlipX is passed along with each frame. Nothing happens once
     * release has cleared the renderer.
     */
    public void processFrame(byte[] data, int width, int height, float[][] landmarks) {
        if (null != cpuBeautyRender) {
            cpuBeautyRender.processFrame(data, width, height, flipped, landmarks);
        }
    }

    @Override
    public boolean render() {
        if (null == fbo || null == cpuBeautyRender) {
            return false;
        }

        // When disabled, the pass still draws, with level 0. When enabled, the level is scaled to
        // a percent: 0.35 becomes 35, and 0.999 truncates to 99.
        if (!enabled) {
            cpuBeautyRender.setLevel(0);
        }else{
            cpuBeautyRender.setLevel((int) (beautyLevel * 100));
        }

        fbo.bindFrameBuffer();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        cpuBeautyRender.draw();

        fbo.unbindFrameBuffer();
        return true;
    }

    public void setBeautyLevel(float level) {
        // The exact float comparison skips a renderer update only when the very same value is set
        // again.
        if (beautyLevel == level) {
            return;
        }

        beautyLevel = level;
        if (null != cpuBeautyRender) {
            cpuBeautyRender.setLevel((int) (beautyLevel * 100));
        }
    }

    @Override
    public void setFlipX(boolean horizontal) {
        flipped = horizontal;
    }

}
