package com.lanrovo.camerabase.camera1;

import android.hardware.Camera;
import android.util.Log;

import com.lanrovo.camerabase.util.CameraDevice;

/**
 * Holds the one open camera of the app. Opening a camera releases the one held before.
 */
public class CameraManager2 {
    private static final String TAG = "CameraManager2";
    private static final CameraManager2 INSTANCE = new CameraManager2();

    private CameraDevice device;

    public static CameraManager2 getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null when the camera cannot be opened.
     */
    public synchronized CameraDevice open(int cameraId) {
        release();
        try {
            device = new CameraDevice(Camera.open(cameraId));
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera " + cameraId + " failed", e);
        }
        return device;
    }

    public synchronized void release() {
        if (device != null) {
            try {
                device.release();
            } catch (RuntimeException e) {
                Log.e(TAG, "release failed", e);
            }
            device = null;
        }
    }
}
