/*
 * Maps the engine events of CameraCallbacks onto the host's own event names through default
 * methods. Both onBeforePreviewStart and onStartPreview call onCameraStart, so a host sees one
 * event whichever engine runs. onPreviewStopped and onCameraSwitched do nothing unless overridden,
 * and onCameraClosed and onPictureTaken stay abstract for the host to implement.
 */
package com.lanrovo.camerabase.listener;

import android.graphics.PointF;

import com.lanrovo.camerabase.callback.CameraCallbacks;

/**
 * The host's side of CameraCallbacks: each engine event is handed to the host method for it.
 */
public interface CameraListener extends CameraCallbacks {
    void onCameraStart();

    void onCameraOpened();

    void onPreviewSizeReady();

    void onZoomChanged(int offset, int length);

    void onFlashStateChanged(int photoSourceType);

    void onFocusPoint(PointF point);

    void onFocusFinished();

    @Override
    default void onBeforePreviewStart() {
        onCameraStart();
    }

    @Override
    default void onStartPreview() {
        onCameraStart();
    }

    @Override
    default void onPreviewStarted() {
        onCameraOpened();
    }

    @Override
    default void onPreviewSizeChanged(int width, int height) {
        // The width and height are dropped; onPreviewSizeReady only signals that a size was
        // chosen.
        onPreviewSizeReady();
    }

    @Override
    default void onManualFocus(PointF point) {
        onFocusPoint(point);
    }

    @Override
    default void onFocusedForCapture() {
        onFocusFinished();
    }

    @Override
    default void onPreviewStopped() {
    }

    @Override
    default void onCameraSwitched(int facing) {
    }
}
