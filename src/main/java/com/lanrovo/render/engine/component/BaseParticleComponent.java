package com.lanrovo.render.engine.component;

import android.content.Context;

import com.lanrovo.render.engine.data.StickerConfigInfo;
import com.cydelor.mediabridgelib.gles.Texture;

/**
 * Base of the components that run inside one sticker layer: they get the sticker package, the
 * preview size and the faces of each frame. It also carries the names the older component base
 * used (initialize, getTexture2), so both kinds of component run in one chain. Every hook does
 * nothing unless a component overrides it.
 */
public abstract class BaseParticleComponent extends RenderComponent {

    public BaseParticleComponent(Context context, ComponentType type) {
        super(context, type);
    }

    public void initialize(Context context, boolean body) {
        super.init(context, body);
    }

    public Texture getTexture2() {
        return super.getOutputTexture();
    }

    @Override
    public Texture getOutputTexture() {
        return getTexture2();
    }

    @Override
    public boolean usesCpu() {
        return false;
    }

    public void resize(int width, int height) {
    }

    public void setLandmarkSize(int width, int height) {
    }

    /**
     * The size of the frames the faces are found in; components size their engines by it.
     */
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
        setLandmarkSize(width, height);
        resize(width, height);
    }

    /**
     * A sticker package was chosen: path is its folder, config its parsed Config.
     */
    public void setSticker(String path, StickerConfigInfo config) {
        setParticleConfig(path, config);
    }

    public void setParticleConfig(String stickerDir, StickerConfigInfo config) {
    }

    public void setFaceData(float[][] landmarks, float[][] points3D, float[][] faceAction, float[][] faceExp,
                            float[][] headPose, float[] faceRects, boolean mirror, int rotation) {
    }

    public void updateFaces(float[][] landmarks, float[][] points3D, float[][] faceAction, float[][] faceExp,
                            float[][] headPose, float[] faceRects, boolean mirror, int rotation) {
        setFaceData(landmarks, points3D, faceAction, faceExp, headPose, faceRects, mirror, rotation);
    }

    public void reset() {
    }

    public void releaseAll() {
        release();
    }

    public void destroy() {
        releaseAll();
    }
}
