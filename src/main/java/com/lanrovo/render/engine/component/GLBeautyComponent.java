/*
 * Applies beauty smoothing and whitening to a raw pixel frame on the CPU side. setFrameData
 * supplies the frame, and BeautyFilter draws the result into the fbo; setTexture is ignored
 * because the input is pixel data. The stored levels outlive the filter: resize recreates it when
 * the size changes and pushes them again. A disabled render sends zero levels without touching the
 * stored values, so the next enabled render restores them.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.opengl.GLES20;

import com.lanrovo.render.engine.data.StickerConfigInfo;
import com.lanrovo.render.engine.program.BeautyFilter;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class GLBeautyComponent extends RenderComponent {

    private final static float DEFAULT_WHITE_LEVEL = StickerConfigInfo.PRE_WHITE_LEVEL;
    private final static float DEFAULT_BEAUTY_LEVEL = StickerConfigInfo.PRE_BEAUTY_LEVEL;

    private BeautyFilter beautyFilter;
    private float beautyLevel = DEFAULT_BEAUTY_LEVEL;
    private float whiteLevel = DEFAULT_WHITE_LEVEL;
    private float[][] faces;

    /**
     * Holds the value given to setFlipX and is used as the flipX argument in render.
     */
    private boolean enabled3 = false;
    private byte[] pixels = null;
    private int dataWidth;
    private int dataHeight;
    private boolean flipped = false;
    private int frameWidth = 0;
    private int frameHeight = 0;

    public GLBeautyComponent(Context context) {
        super(context, ComponentType.GLBeauty);
        init(context, false);
    }

    @Override
    public void init(Context context, boolean ready) {
        super.init(context, ready);
        // Only the white level is pushed here; the beauty level reaches the filter through resize,
        // render or reapplyLevels.
        this.beautyFilter = new BeautyFilter(context, ready);
        setWhiteLevel(whiteLevel);
    }

    @Override
    public boolean usesCpu() {
        return true;
    }

    /**
     * The first size only resizes the existing filter. A later different size, for example
     * 720x1280 then 1080x1920, recycles it and builds a new one with the base ready flag, and the
     * levels are pushed again because a new filter starts without them.
     */
    public void resize(int width, int height) {
        if (this.frameWidth == 0 || this.frameHeight == 0) {
            if (beautyFilter != null) {
                beautyFilter.setSize(width, height);
            }
        } else if (this.frameWidth != width || this.frameHeight != height) {
            // Recreate beauty filter.
            if (beautyFilter != null) {
                beautyFilter.recycle();
                beautyFilter = null;
            }

            beautyFilter = new BeautyFilter(context, ready);
            beautyFilter.setSize(width, height);
        }

        this.frameWidth = width;
        this.frameHeight = height;

        setWhiteLevel(whiteLevel);
        setBeautyLevel(beautyLevel);
    }

    /**
     * Unsupported
     *
     * @param texture
     */
    @Override
    public void setTexture(Texture texture) {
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
        if (this.beautyFilter != null) {
            this.beautyFilter.recycle();
            this.beautyFilter = null;
        }

        // Clearing the frame data makes render return false until setFrameData is called again.
        faces = null;
        pixels = null;
        dataWidth = 0;
        dataHeight = 0;
    }

    @Override
    public boolean render() {
        if (fbo == null || beautyFilter == null || pixels == null) {
            return false;
        }

        if (!enabled) {
            beautyFilter.setBeautyLevel(0);
            beautyFilter.setWhiteLevel(0);
        } else {
            setBeautyLevel(beautyLevel);
            setWhiteLevel(whiteLevel);
        }

        boolean flipX = enabled3;
        boolean flipY = !mirror;
        beautyFilter.setFrameData(pixels, dataWidth, dataHeight, flipX, flipY, rotation, faces);
        fbo.bindFrameBuffer();
        // Clearing the fbo first keeps the previous frame from showing where the filter does not
        // draw.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        beautyFilter.draw();
        fbo.unbindFrameBuffer();

        return true;
    }

    @Override
    public void setFlipX(boolean flipX) {
        this.enabled3 = flipX;
    }

    public void setBeautyLevel(float beautyLevel) {
        this.beautyLevel = beautyLevel;

        if (beautyFilter != null) {
            beautyFilter.setBeautyLevel(beautyLevel);
        }
    }

    public void setWhiteLevel(float whiteLevel) {
        this.whiteLevel = whiteLevel;
        if (beautyFilter != null) {
            beautyFilter.setWhiteLevel(whiteLevel);
        }
    }

    /**
     * The array is kept by reference, so render draws whatever it holds at that moment.
     */
    public void setFrameData(byte[] pixels, int width, int height, float[][] faces) {
        this.pixels = pixels;
        this.dataWidth = width;
        this.dataHeight = height;
        this.faces = faces;
    }

    public void reapplyLevels() {
        setWhiteLevel(whiteLevel);
        setBeautyLevel(beautyLevel);
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }
}
