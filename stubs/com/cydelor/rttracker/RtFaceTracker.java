/*
 * Stand-in for RtFaceTracker, the native face tracker (not rebuilt). It finds no face in the image
 * itself: it reports the faces a run hands it with setFaces, each as 106 points x0, y0, x1, y1, ...
 * in frame pixels, for every usable NV21 frame, and none otherwise. It has no pose, 3D or 66-point
 * model, so those outputs stay as they are.
 */
package com.cydelor.rttracker;

import android.content.Context;

import java.util.Arrays;

public class RtFaceTracker {

    public enum RTDataType {
        NV21
    }

    private static RtFaceTracker instance;
    private volatile float[][] faces = new float[0][];

    public static synchronized RtFaceTracker getInstance(Context context) {
        if (instance == null) {
            instance = new RtFaceTracker();
        }
        return instance;
    }

    public void setFaces(float[]... faces) {
        this.faces = faces;
    }

    /**
     * Smoothing has no effect on handed faces.
     */
    public void setStability(int stability) {
    }

    /**
     * Nothing is kept between frames.
     */
    public void reset() {
    }

    /**
     * Fills row i of marks106 (106 x values, then 106 y values), rotation (zeros: facing the camera)
     * and centers (mean y, mean x, face width in frame pixels) for each handed face, up to the rows
     * there are, and returns how many faces it filled.
     */
    public int track(boolean frontCamera, byte[] data, int width, int height, RTDataType type, int orientation,
                     float[][] pose, float[][] marks106, float[][] rotation, float[][] marks3D,
                     float[][] marks66, float[][] centers) {
        if (data == null || data.length < width * height * 3 / 2) {
            return 0;
        }
        float[][] handed = faces;
        int count = Math.min(handed.length, marks106.length);
        for (int i = 0; i < count; i++) {
            float sumX = 0, sumY = 0, minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
            for (int k = 0; k < 106; k++) {
                float x = handed[i][k * 2];
                float y = handed[i][k * 2 + 1];
                marks106[i][k] = x;
                marks106[i][106 + k] = y;
                sumX += x;
                sumY += y;
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
            }
            Arrays.fill(rotation[i], 0);
            centers[i][0] = sumY / 106;
            centers[i][1] = sumX / 106;
            centers[i][2] = maxX - minX;
        }
        return count;
    }
}
