package com.lanrovo.camerabase.callback;

import android.graphics.PointF;

/**
 * Events a camera controller reports to its host. Camera1Imp sends onBeforePreviewStart and
 * Camera2Imp sends onStartPreview for the same moment.
 */
public interface CameraCallbacks {
    void onCameraClosed();

    void onBeforePreviewStart();

    void onStartPreview();

    void onPreviewStopped();

    void onManualFocus(PointF point);

    void onPreviewSizeChanged(int width, int height);

    void onPreviewStarted();

    void onFocusedForCapture();

    void onPictureTaken(byte[] data);

    void onCameraSwitched(int facing);
}
