/*
 * Stand-in for the GL program that runs a frame's mask pass (GL shader program); it has one pass.
 */
package com.lanrovo.render.engine.program.frame;

import com.lanrovo.render.engine.program.BlendFilter;

public class PassFilter extends BlendFilter {

    public int getPassCount() {
        return 1;
    }

    public void setPassIndex(int index) {
    }

    public void preparePass() {
    }
}
