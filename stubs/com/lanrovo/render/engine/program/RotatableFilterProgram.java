/*
 * Stand-in for the GL filter program that turns its input by an angle (GL shader program).
 */
package com.lanrovo.render.engine.program;

import com.cydelor.mediabridgelib.bean.Filter;

public class RotatableFilterProgram extends FilterDrawer {
    public RotatableFilterProgram(Filter filter) {
        super(filter);
    }

    public void setRotation(int rotation, float ratio) {
    }
}
