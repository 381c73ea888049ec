/*
 * Stand-in for the GL program that blends its input through a mask bitmap (GL shader program).
 */
package com.lanrovo.render.engine.program;

import android.graphics.Bitmap;

public class MaskFilter extends BlendFilter {
    public void setMask(Bitmap mask) {
    }
}
