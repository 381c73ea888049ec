package com.cydelor.mediabridgelib.detect;

import android.content.Context;

/**
 * A face tracker fed with NV21 frames. Trackers implement one of the two detectFrame forms; each
 * form hands a call on to the other.
 */
public interface IDetectInterface {
    void init(Context context, int value, boolean flag);

    void startDetect();

    void stopDetect();

    void release();

    /**
     * Only trackers that smooth their marks over frames use it.
     */
    default void setStability(int stability) {
    }

    float[][] get66Marks();

    float[][] get3DMarks();

    float[][] getTranslate();

    float[] getImageScale();

    float[][] getMarks();

    float[][] getEulerAngles();

    void setDetectCallBack(IDetectCallback callback);

    /**
     * mirror is true for front-camera frames; degree is the frame's rotation.
     */
    default void detectFrame(byte[] data, int width, int height, boolean mirror, int degree) {
        detectFrame(data, width, height, mirror);
    }

    /**
     * Uses DetectUtils.PREVIEW_DEGREE as the frame's rotation.
     */
    default void detectFrame(byte[] data, int width, int height, boolean frontCamera) {
        detectFrame(data, width, height, frontCamera, DetectUtils.PREVIEW_DEGREE);
    }
}
