package com.lanrovo.camerabase.listener;

import com.lanrovo.camerabase.callback.GLSurfaceViewListener;

/**
 * The host's side of GLSurfaceViewListener: each preview frame reaches onPreviewFrame.
 */
public interface FaceListener extends GLSurfaceViewListener {
    void onPreviewFrame(byte[] data, int width, int height);

    @Override
    default void onFrame(byte[] data, int width, int height) {
        onPreviewFrame(data, width, height);
    }
}
