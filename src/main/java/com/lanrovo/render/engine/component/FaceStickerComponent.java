/*
 * Keeps anchor points for each face and the sticker item index each face shows, both exposed
 * through getters. render draws nothing and reports success whenever an output FBO is set.
 * updateFacePoints records the latest points and widens the index array as more faces appear.
 * reset clears both and resets the attached StickerRenderer.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.lanrovo.render.engine.filter.StickerRenderer;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class FaceStickerComponent extends FaceComponent {

    public FaceStickerComponent(Context context) {
        super(context, ComponentType.FaceSticker);
        initialize(context, false);
    }

    @Override
    public void initialize(Context context, boolean body) {
        super.initialize(context, body);
    }

    @Override
    public void setTexture(Texture texture) {
        super.setTexture(texture);
    }

    @Override
    public Texture getTexture2() {
        return super.getTexture2();
    }

    @Override
    public void setFbo(FBO fbo) {
        super.setFbo(fbo);
    }

    @Override
    public void release() {

    }

    @Override
    public boolean render() {
        return fbo != null;
    }

    private StickerRenderer stickerRenderer;
    private float[][] facePoints;
    private int[] faceIndices;
    private float faceLevel = 1f;

    public void setStickerRenderer(StickerRenderer renderer) {
        stickerRenderer = renderer;
    }

    /**
     * The point of each face the sticker is anchored at (the face's centre). Each new face gets
     * the next sticker item, in face order, unless setFaceIndices chose them.
     */
    public void updateFacePoints(float[][] landmarks, float[][] points3D, boolean flipX, boolean frontCamera,
                                 float[][] primary, float[][] secondary) {
        facePoints = secondary;
        int count = secondary == null ? 0 : secondary.length;
        // The array only grows: it keeps existing choices and gives each new face its own position
        // as its index, so [2] with three faces becomes [2, 1, 2]. When fewer faces appear, the
        // longer array is kept.
        if (faceIndices == null || faceIndices.length < count) {
            int[] indices = new int[count];
            for (int i = 0; i < count; i++) {
                indices[i] = faceIndices != null && i < faceIndices.length ? faceIndices[i] : i;
            }
            faceIndices = indices;
        }
    }

    public float[][] getFacePoints() {
        return facePoints;
    }

    /** Which sticker item each face shows. */
    public int[] getFaceIndices() {
        return faceIndices;
    }

    public void setFaceIndices(int[] indices) {
        faceIndices = indices;
    }

    /** How strongly the sticker is shown, 0..1. */
    public void setFaceLevel(float level) {
        faceLevel = level;
    }

    @Override
    public void reset() {
        // With the indices cleared, the next updateFacePoints starts again from 0, 1, 2 and so on.
        facePoints = null;
        faceIndices = null;
        if (stickerRenderer != null) {
            stickerRenderer.reset();
        }
    }
}
