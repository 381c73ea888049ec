package com.lanrovo.camerabase.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Decides whether the app can process a picture of a given size. The picture is decoded to an
 * ARGB_8888 bitmap and edited with one copy beside it, so both must fit in half of the app's heap
 * (the memory class), and each side must fit the largest GL texture (4096 is assumed).
 */
public class PictureSizeChecker {
    private static final int MAX_TEXTURE_SIZE = 4096;
    private static final PictureSizeChecker INSTANCE = new PictureSizeChecker();

    /**
     * Recorded with each camera open; both limits hold in any orientation.
     */
    private int cameraOrientation;

    public static PictureSizeChecker getInstance() {
        return INSTANCE;
    }

    public void setCameraOrientation(int cameraOrientation) {
        this.cameraOrientation = cameraOrientation;
    }

    public boolean isSizeSupported(Context context, int width, int height) {
        if (Math.max(width, height) > MAX_TEXTURE_SIZE) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        long heapBytes = am.getMemoryClass() * 1024L * 1024L;
        long pictureBytes = 2L * width * height * 4;
        return pictureBytes <= heapBytes / 2;
    }
}
