package com.cydelor.mediabridgelib.detect;

import com.lanrovo.rttracker.detect.RtTrackerDetectHelper;
import com.lanrovo.uls.detect.UlsDetectHelper;

/**
 * Face detection settings shared by the app, and the one place it asks about the active tracker.
 * The camera view writes the orientations whenever the preview changes.
 */
public class DetectUtils {
    /**
     * Rotation that turns the camera image upright (90 for a front camera on a portrait screen).
     */
    public static int IMAGE_ORIENT = 90;
    /**
     * Screen rotation in degrees.
     */
    public static int DISPLAY_ORIENT = 0;
    public static boolean FRONTCAMERA = true;
    /**
     * Rotation of the preview frames handed to the tracker.
     */
    public static int PREVIEW_DEGREE = 0;
    public static boolean mPrintTimeLog = false;
    /**
     * Tracks with the ULS tracker instead of the RtFaceTracker.
     */
    public static boolean USE_ULS = false;

    public static IDetectInterface getDetectInterface() {
        return USE_ULS ? UlsDetectHelper.getInstance() : RtTrackerDetectHelper.getInstance();
    }

    /**
     * Number of 2D marks per face; a face takes twice as many floats.
     */
    public static int getFaceCountNum() {
        return USE_ULS ? UlsDetectHelper.FACE_COUNT_NUMBER : RtTrackerDetectHelper.FACE_COUNT_NUMBER;
    }

    /**
     * Whether the active tracker gives its marks in the ULS 106-point layout.
     */
    public static boolean checkIsUls() {
        return USE_ULS ? UlsDetectHelper.isUls : RtTrackerDetectHelper.isUls;
    }

    public static float[] revertProcessMarks(float[] marks, boolean mirror, boolean process, int degree, int width, int height) {
        return RtTrackerDetectHelper.revertProcessMarks(marks, mirror, process, degree, width, height);
    }
}
