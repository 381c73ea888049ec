/*
 * Stand-in for the GL program that draws lit 3-D face points (GL shader program).
 */
package com.lanrovo.render.engine.program;

public class PointDrawer3d {

    public void drawPoints(float[] positions, float[] normals, float[] colors, float pointSize,
                           int width, int height) {
    }

    public void release() {
    }
}
