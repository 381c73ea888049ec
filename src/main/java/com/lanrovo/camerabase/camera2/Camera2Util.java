package com.lanrovo.camerabase.camera2;

/**
 * Helpers of the camera2 engine.
 */
public class Camera2Util {

    /**
     * Frees the byte arrays held for YUV frames once the camera closes. Camera2Imp keeps its frame
     * buffers in its own fields, so no shared array is held here and there is nothing to free.
     */
    public static void releaseByteArrays() {
    }
}
