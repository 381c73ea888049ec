/*
 * Holds two beauty strengths of a shot as floats, both zero at first. set copies both from another
 * level, so a holder can keep its own instance and refresh it from a caller's.
 */
package com.lanrovo.render.engine.bean;

import java.io.Serializable;

/**
 * The beauty levels of a shot, each 0..1: skin smoothing and whitening.
 */
public class FacialShapeLevel implements Serializable {
    private float beautystrength = 0f;
    private float whitestrength = 0f;

    public float getBeautystrength() {
        return beautystrength;
    }

    public void setBeautystrength(float beautystrength) {
        this.beautystrength = beautystrength;
    }

    public float getWhitestrength() {
        return whitestrength;
    }

    public void setWhitestrength(float whitestrength) {
        this.whitestrength = whitestrength;
    }

    /**
     * other must not be null; FacialMakeupComponent.setLevel checks for null before calling this.
     */
    public void set(FacialShapeLevel other) {
        beautystrength = other.beautystrength;
        whitestrength = other.whitestrength;
    }
}
