/*
 * Stand-in for the GL brightness/contrast/saturation program (GL shader program).
 */
package com.lanrovo.render.engine.renderer;

import com.lanrovo.render.engine.program.BlendFilter;

public class BrightnessRender extends BlendFilter {

    public void prepare() {
    }

    public void setBrightness(float value) {
    }

    public void setContrast(float value) {
    }

    public void setSaturation(float value) {
    }
}
