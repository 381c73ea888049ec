/*
 * Stand-in for the GL program that draws a picture inside a frame (GL shader program).
 */
package com.lanrovo.render.engine.program.frame;

import com.lanrovo.render.engine.program.BlendFilter;

public class FrameFilter extends BlendFilter {

    public void setScaleType(String scaleType) {
    }
}
