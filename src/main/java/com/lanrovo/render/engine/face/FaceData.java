package com.lanrovo.render.engine.face;

import com.lanrovo.render.engine.callback.StickerCallback;
import com.lanrovo.render.engine.data.StickerConfigInfo;

/**
 * The faces a sticker is drawn on, shared by its layers: the landmarks of each face (primary)
 * and each face's centre (secondary), where effects that follow a face are placed.
 */
public class FaceData {
    private float[][] landmarks;
    private float[][] centers;

    /**
     * A new sticker: the callback hears that it is fully applied.
     */
    public void setConfig(StickerConfigInfo config, StickerCallback callback) {
        if (config != null && callback != null) {
            callback.onProgress(100);
        }
    }

    /**
     * Landmarks are x,y pairs per face; a face without points has no centre.
     */
    public void setLandmarks(float[][] landmarks, boolean flipX, boolean frontCamera) {
        this.landmarks = landmarks;
        if (landmarks == null) {
            centers = null;
            return;
        }
        centers = new float[landmarks.length][];
        for (int i = 0; i < landmarks.length; i++) {
            float[] face = landmarks[i];
            if (face == null || face.length < 2) {
                continue;
            }
            float x = 0, y = 0;
            int n = face.length / 2;
            for (int j = 0; j < n; j++) {
                x += face[j * 2];
                y += face[j * 2 + 1];
            }
            centers[i] = new float[]{x / n, y / n};
        }
    }

    public float[][] getPrimaryData() {
        return landmarks;
    }

    public float[][] getSecondaryData() {
        return centers;
    }
}
