package com.lanrovo.render.engine.data;

/**
 * A picture frame effect. A crop-only frame just sets how the picture is scaled
 * ("fit_center" or "center_crop").
 */
public class Frame {
    private final String scaleType;
    private final boolean onlyForCrop;

    public Frame(String scaleType, boolean onlyForCrop) {
        this.scaleType = scaleType;
        this.onlyForCrop = onlyForCrop;
    }

    public String getScaleType() {
        return scaleType;
    }

    public boolean isOnlyForCrop() {
        return onlyForCrop;
    }
}
