/*
 * Stand-in for the GL program that turns an NV21 camera frame into RGB (GL shader program).
 */
package com.lanrovo.render.engine.renderer;

public class NV21Render {

    public void setFrameData(byte[] data, int width, int height) {
    }

    public void draw() {
    }

    public void recycle() {
    }
}
