/*
 * Draws a face-driven particle effect over the input texture each frame. setParticleConfig creates
 * the particle engine for a sticker directory, setFaceData stores landmarks and forwards them once
 * setLandmarkSize has supplied a size, and setFaceDataWithFlag chooses between drawing fresh data
 * and the engine's cached frame. render copies the input into an offscreen buffer, lets the engine
 * draw on top, then draws the result into the engine's fbo, rebuilding its buffers and programs
 * whenever the texture size changes. releaseAll frees the engine and every GL object.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.lanrovo.render.engine.data.StickerConfigInfo;
import com.lanrovo.render.engine.particle.StickerParticleEngine;
import com.cydelor.particlelib.BZParticleUtil;
import com.cydelor.particlelib.glutils.BaseProgram;
import com.cydelor.particlelib.glutils.FrameBufferUtil;

/**
 * Particle Object Instance Rendering Scheme
 */
public class StickerParticleComponent extends BaseParticleComponent {

    private StickerParticleEngine particleEngine = null;

    // Data drawn by the particle engine, and whether the cached frame is drawn instead
    private float[][] faceData;
    /**
     * True makes render call drawCache instead of draw(faceData).
     */
    private boolean faceDataFlag;

    // Last texture size, used to detect when the buffers must be recreated
    private int texWidth = 0;
    /**
     * Last texture size; a change makes render release every buffer and program and recreate them
     * at the new size.
     */
    private int texHeight = 0;

    // Face landmarks
    private float[][] landmarks;

    private int landmarkWidth;
    private int landmarkHeight;

    /**
     * Directory the current engine was built from; setParticleConfig rebuilds the engine only when
     * the directory differs.
     */
    private String particleKey = null;

    private FrameBufferUtil frameBuffer;    // Offscreen buffer the particles are drawn into
    private BaseProgram program;    
    private BaseProgram blendProgram;   
    private FrameBufferUtil particleFrameBuffer;    


    public StickerParticleComponent(Context context) {
        super(context, ComponentType.StickerParticle);
        init(context, false);
    }

    @Override
    public boolean render() {
        // Without landmarks, an engine, an input or a target nothing is drawn, and false is
        // returned.
        if (landmarks == null || landmarks.length == 0 || particleEngine == null || texture == null || fbo == null) {
            BZParticleUtil.particlesOnDrawFrame(0L, -1L);
            return false;
        }

        // Determine whether it is necessary to recreate the FrameBuffer and its Program parameters
        if (texWidth != texture.getWidth() || texHeight != texture.getHeight()) {
            if (frameBuffer != null) {
                frameBuffer.release();
                frameBuffer = null;
            }

            if (program != null) {
                program.release();
                program = null;
            }

            if (blendProgram != null) {
                blendProgram.release();
                blendProgram = null;
            }

            if (particleFrameBuffer != null) {
                particleFrameBuffer.release();
                particleFrameBuffer = null;
            }
        }

        // Stored after the comparison, so the objects released above are recreated below at the
        // new size.
        texWidth = texture.getWidth();
        texHeight = texture.getHeight();

        // Initialize each object
        if (frameBuffer == null) {
            frameBuffer = new FrameBufferUtil(texture.getWidth(), texture.getHeight());
        }

        if (program == null) {
            program = new BaseProgram(false);
        }

        if (blendProgram == null) {
            blendProgram = new BaseProgram(false);
        }

        if (particleFrameBuffer == null) {
            particleFrameBuffer = new FrameBufferUtil(texture.getWidth(), texture.getHeight());
        }

        // The input is copied into the offscreen buffer first, so the particles are drawn on top
        // of the frame.
        frameBuffer.bindFrameBuffer();
        blendProgram.draw(texture.getTexName());

        // Disable blending
        GLES20.glDisable(GLES20.GL_BLEND);

        // The particle engine draws either its cached frame or the given data
        if (faceDataFlag) {
            particleEngine.drawCache();
        } else {
            particleEngine.draw(faceData);
        }

        frameBuffer.unbindFrameBuffer();

        // Render the drawn picture to the buffer of the render engine.
        fbo.bindFrameBuffer();
        // The composed offscreen texture is then drawn into the engine's fbo, which holds the
        // component's output.
        program.draw(frameBuffer.getFrameBufferTextureID());
        fbo.unbindFrameBuffer();

        return true;
    }

    @Override
    public boolean usesCpu() {
        return false;
    }

    /**
     * Pauses and releases the engine but keeps the reference and the GL objects, unlike
     * releaseAll.
     */
    public void releaseParticles() {
        if (particleEngine != null) {
            particleEngine.onPause();
            particleEngine.release();
        }
    }

    @Override
    public void setLandmarkSize(int width, int height) {
        landmarkWidth = width;
        landmarkHeight = height;
    }

    @Override
    public void setParticleConfig(String stickerDir, StickerConfigInfo config) {
        if (config == null || stickerDir == null) {
            return;
        }

        // The same directory keeps the running engine and ignores the new config. A different one
        // pauses and releases the old engine before building from config.getParticleInfos().
        if (particleEngine == null || TextUtils.isEmpty(particleKey) || !particleKey.equals(stickerDir)) {
            if (particleEngine != null) {
                particleEngine.onPause();
                particleEngine.release();
            }
            // Initialization package information
            particleEngine = new StickerParticleEngine(context, stickerDir, config.getParticleInfos());
            particleKey = stickerDir;
        }
    }

    @Override
    public void setFaceData(float[][] landmarks, float[][] p1s, float[][] p2s, float[][] p3s, float[][] p5s,
                            float[] scores, boolean needFlip, int visibleFaces) {
        this.landmarks = landmarks;

        // Landmarks are always stored for render's check, but they reach the engine only after a
        // non-zero landmark size is known; height is passed before width.
        if (particleEngine != null && landmarkWidth != 0 && landmarkHeight != 0) {
            particleEngine.setLandMarks(landmarks, landmarkHeight, landmarkWidth, needFlip);
        }
    }

    @Override
    public void releaseAll() {
        if (particleEngine != null) {
            particleEngine.onPause();
            particleEngine.release();
            particleEngine = null;
        }

        if (frameBuffer != null) {
            frameBuffer.release();
            frameBuffer = null;
        }

        if (program != null) {
            program.release();
            program = null;
        }

        if (blendProgram != null) {
            blendProgram.release();
            blendProgram = null;
        }

        if (particleFrameBuffer != null) {
            particleFrameBuffer.release();
            particleFrameBuffer = null;
        }
    }

    public void setFaceDataWithFlag(float[][] data, boolean updated) {
        this.faceData = data;
        this.faceDataFlag = updated;
    }
}
