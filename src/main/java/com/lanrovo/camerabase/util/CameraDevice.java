/*
 * Forwards each call to one open android.hardware.Camera. Only setPreviewDisplay, getParameters
 * and setParameters catch errors and log them. The focus, preview, callback, capture, orientation
 * and release calls pass any RuntimeException from the camera straight to the caller.
 * CameraManager2 creates one on open and releases it before opening another.
 */
package com.lanrovo.camerabase.util;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * A thin wrapper of one open android.hardware.Camera. Reading or writing the parameters, and
 * setting the preview display, never throw: a failure is logged, and getParameters returns null.
 */
public class CameraDevice {
    private static final String TAG = "CameraDevice";
    private final Camera camera;

    public CameraDevice(Camera camera) {
        this.camera = camera;
    }

    public void setPreviewDisplay(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "setPreviewDisplay failed", e);
        }
    }

    /**
     * A caller must check for null before reading or changing the parameters.
     */
    public Camera.Parameters getParameters() {
        try {
            return camera.getParameters();
        } catch (RuntimeException e) {
            Log.e(TAG, "getParameters failed", e);
            return null;
        }
    }

    /**
     * A rejected parameter set is only logged, so the caller gets no sign that it failed.
     */
    public void setParameters(Camera.Parameters parameters) {
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.e(TAG, "setParameters failed", e);
        }
    }

    public void cancelAutoFocus() {
        camera.cancelAutoFocus();
    }

    public void autoFocus(Camera.AutoFocusCallback callback) {
        camera.autoFocus(callback);
    }

    public void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        camera.setOneShotPreviewCallback(callback);
    }

    /**
     * With this form, frames arrive only while buffers given to addCallbackBuffer are queued. Each
     * frame uses up one buffer, which must be added again to keep frames coming.
     */
    public void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) {
        camera.setPreviewCallbackWithBuffer(callback);
    }

    public void addCallbackBuffer(byte[] buffer) {
        camera.addCallbackBuffer(buffer);
    }

    public void startPreview() {
        camera.startPreview();
    }

    public void stopPreview() {
        camera.stopPreview();
    }

    /**
     * Without a postview callback this is the three-callback form, as Camera itself does it.
     */
    public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                            Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        // Camera's own three-argument takePicture passes no postview callback, so both branches
        // behave alike when postview is null.
        if (postview == null) {
            camera.takePicture(shutter, raw, jpeg);
        } else {
            camera.takePicture(shutter, raw, postview, jpeg);
        }
    }

    public void setDisplayOrientation(int degrees) {
        camera.setDisplayOrientation(degrees);
    }

    /**
     * After release the camera must not be used; any further call on it throws.
     */
    public void release() {
        camera.release();
    }
}
