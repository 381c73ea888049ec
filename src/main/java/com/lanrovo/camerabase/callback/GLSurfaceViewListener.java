package com.lanrovo.camerabase.callback;

/**
 * Receives the preview frames of a camera controller (NV21, already cropped to the view port).
 */
public interface GLSurfaceViewListener {
    void onFrame(byte[] data, int width, int height);
}
