/*
 * Stand-in for the GL program that crops its input to an aspect ratio (GL shader program).
 */
package com.lanrovo.render.engine.filter;

import com.lanrovo.render.engine.program.BlendFilter;

public class CropFilter extends BlendFilter {

    public void setCropRatio(float ratio) {
    }
}
