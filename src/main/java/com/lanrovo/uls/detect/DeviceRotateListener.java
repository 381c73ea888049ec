package com.lanrovo.uls.detect;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Follows the device rotation from the moment it is made, rounded to 0, 90, 180 or 270.
 */
public class DeviceRotateListener extends OrientationEventListener {
    private volatile int rotationDegree = 0;

    public DeviceRotateListener(Context context) {
        super(context);
        enable();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        rotationDegree = ((orientation + 45) / 90 * 90) % 360;
    }

    public int getRotationDegree() {
        return rotationDegree;
    }
}
