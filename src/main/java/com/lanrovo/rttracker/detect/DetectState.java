/*
 * Logs one debug line under a single tag when detection starts and another when it stops, keeping
 * no state.
 */
package com.lanrovo.rttracker.detect;

import com.cydelor.common.utils.Logger;

/**
 * Marks when face detection runs.
 */
public class DetectState {
    private static final String TAG = "DetectState";

    public static void onStart() {
        Logger.d(TAG, "detect start");
    }

    public static void onStop() {
        Logger.d(TAG, "detect stop");
    }
}
