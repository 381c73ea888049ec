package com.lanrovo.camerabase.util;

import com.lanrovo.camerabase.options.SessionType;

/**
 * The one shared preview target width (the preview's shorter side). The host sets it before it
 * opens the camera, already chosen for the session type; the camera engines read it when they
 * pick the preview size. com.lanrovo.camerabase.config.TargetWidthProvider is the same singleton.
 */
public class TargetWidthProvider {
    private static final TargetWidthProvider INSTANCE = new TargetWidthProvider();

    private volatile int targetWidth = 720;

    protected TargetWidthProvider() {
    }

    public static TargetWidthProvider getInstance() {
        return INSTANCE;
    }

    public void setTargetWidth(int targetWidth) {
        this.targetWidth = targetWidth;
    }

    public int getTargetWidth(SessionType sessionType, boolean smoothPreview) {
        return targetWidth;
    }
}
