/*
 * Stand-in for the GL colour-adjust program (GL shader program). Its defaults are the neutral
 * values of each adjustment: a value within THRESHOLD of its default changes nothing.
 */
package com.lanrovo.render.engine.renderer;

import com.lanrovo.render.engine.program.BlendFilter;

/**
 * prepare, setSize and every setter ignore their value here, so no adjustment is kept or applied;
 * only the constants carry values.
 */
public class ColorAdjustRender extends BlendFilter {
    public static final float THRESHOLD = 0.01f;
    public static final float DEFAULT_EXPOSURE = 0f;
    public static final float DEFAULT_CONTRAST = 1f;
    public static final float DEFAULT_SATURATION = 1f;
    public static final float DEFAULT_HUE = 0f;
    public static final float DEFAULT_TEMPERATURE = 5000f;
    public static final float DEFAULT_TINT = 0f;
    public static final float DEFAULT_SHARPNESS = 0f;
    public static final float DEFAULT_VIGNETTE = 0f;
    public static final float DEFAULT_GAMMA = 1f;
    public static final float DEFAULT_WHITE_BALANCE = 5000f;
    public static final float DEFAULT_SHADOW = 0f;
    public static final float DEFAULT_HIGHLIGHT = 1f;
    public static final float DEFAULT_COLOR_TEMPERATURE = 5000f;

    public void prepare() {
    }

    public void setSize(int width, int height) {
    }

    public void setExposure(float value) {
    }

    public void setContrast(float value) {
    }

    public void setSaturation(float value) {
    }

    public void setHue(float value) {
    }

    public void setTemperature(float value) {
    }

    public void setTint(float value) {
    }

    public void setSharpness(float value) {
    }

    public void setVignette(float value) {
    }
}
