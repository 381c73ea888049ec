/*
 * Stand-in for UlsMultiTracker, the native ULS multi-face tracker (not rebuilt). activate always
 * refuses: no licence key is made here. It finds no face in the image itself: a run hands it faces
 * with setFaces, each as 106 points x0, y0, x1, y1, ... in frame pixels. findFacesAndAdd starts
 * tracking them, up to the tracker count, and update reports the tracked faces for every usable
 * NV21 frame while they are still handed. It has no 3D or 66-point model: those shapes are zeros.
 */
package com.uls.multifacetrackerlib;

import android.content.Context;

public class UlsMultiTracker {

    public enum UlsTrackerInterfaceType {
        NV21_BYTEARRAY
    }

    public enum ImageDataType {
        NV21
    }

    private static UlsMultiTracker instance;
    private final int maxTrackers;
    private volatile float[][] faces = new float[0][];
    private volatile int trackedCount = 0;

    private UlsMultiTracker(int maxTrackers) {
        this.maxTrackers = maxTrackers;
    }

    public static synchronized UlsMultiTracker getInstance(Context context, int maxTrackers, UlsTrackerInterfaceType type) {
        if (instance == null) {
            instance = new UlsMultiTracker(maxTrackers);
        }
        return instance;
    }

    public void setFaces(float[]... faces) {
        this.faces = faces;
    }

    public boolean activate(String key) {
        return false;
    }

    public void initialise() {
    }

    // The tuning below has no effect on handed faces.
    public void setTrackerConfidenceThreshold(float first, float other) {
    }

    public void setTrackMode(UlsTrackerMode mode) {
    }

    public void setHighPrecision(boolean highPrecision) {
    }

    public void setSticky(boolean sticky) {
    }

    public void setMinFaceSize(int size) {
    }

    public void enableAutoScaleDown() {
    }

    public int update(byte[] data, int width, int height, ImageDataType type) {
        if (data == null || data.length < width * height * 3 / 2) {
            return 0;
        }
        trackedCount = Math.min(trackedCount, faces.length);
        return trackedCount;
    }

    public void findFacesAndAdd(byte[] data, int width, int height, int degree, ImageDataType type) {
        if (data != null && data.length >= width * height * 3 / 2) {
            trackedCount = Math.min(faces.length, maxTrackers);
        }
    }

    private float[] face(int index) {
        float[][] handed = faces;
        return index < trackedCount && index < handed.length ? handed[index] : null;
    }

    public float[] getShape(int index) {
        float[] face = face(index);
        return face == null ? null : face.clone();
    }

    public float[] getShape66p(int index) {
        return face(index) == null ? null : new float[132];
    }

    public float[] getShape3D(int index) {
        return face(index) == null ? null : new float[198];
    }

    /**
     * The mean point of the face.
     */
    public float[] getTranslationInImage(int index) {
        float[] face = face(index);
        if (face == null) {
            return null;
        }
        float sumX = 0, sumY = 0;
        for (int k = 0; k < 106; k++) {
            sumX += face[k * 2];
            sumY += face[k * 2 + 1];
        }
        return new float[]{sumX / 106, sumY / 106};
    }

    /**
     * Zeros: the face looks at the camera.
     */
    public float[] getRotationAngles(int index) {
        return face(index) == null ? null : new float[3];
    }

    /**
     * The face's width in frame pixels.
     */
    public float getScaleInImage(int index) {
        float[] face = face(index);
        if (face == null) {
            return 0;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        for (int k = 0; k < 106; k++) {
            minX = Math.min(minX, face[k * 2]);
            maxX = Math.max(maxX, face[k * 2]);
        }
        return maxX - minX;
    }
}
