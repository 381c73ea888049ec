package com.cydelor.mediabridgelib.detect;

/**
 * Receives the results of each tracked frame; all arguments are null when no face was found.
 */
public interface IDetectCallback {
    void onDetect2D(float[][] marks, float[][] eulerAngles, float[][] rawMarks, float[][] rawEulerAngles);

    void onDetect3D(float[][] marks66, float[][] marks3D, float[][] translates, float[] scales);
}
