package com.lanrovo.camerabase.camera1;

import android.hardware.Camera;
import android.view.OrientationEventListener;

import com.lanrovo.camerabase.options.Facing;

public class CameraUtil {
    /**
     * Degrees past the 45 degree midpoint before a rounded orientation changes.
     */
    private static final int ORIENTATION_HYSTERESIS = 5;

    /**
     * The facing value (Camera.CameraInfo.facing) of the camera a selfie starts with: front when
     * the device has one, else back.
     */
    public static int getDefaultFacing() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
        }
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public static int getDefaultCameraId() {
        return getDefaultFacing();
    }

    /**
     * The value for Camera.setDisplayOrientation, so that the preview shows upright on a screen
     * turned by displayOrientation degrees. The front camera's preview is mirrored, so its
     * rotation is taken the other way.
     */
    public static int getDisplayOrientation(Facing facing, int cameraOrientation, int displayOrientation) {
        if (facing == Facing.FRONT) {
            return (360 - (cameraOrientation + displayOrientation) % 360) % 360;
        }
        return (cameraOrientation - displayOrientation + 360) % 360;
    }

    public static int getDisplayRotation(Facing facing, int cameraOrientation, int displayOrientation) {
        return getDisplayOrientation(facing, cameraOrientation, displayOrientation);
    }

    /**
     * Rounds a sensor reading to 0, 90, 180 or 270. The last rounded value is kept until the
     * reading is more than 45 + ORIENTATION_HYSTERESIS degrees away from it, so the result does not
     * flicker near a midpoint.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean change;
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            change = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            change = dist >= 45 + ORIENTATION_HYSTERESIS;
        }
        if (change) {
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }
}
