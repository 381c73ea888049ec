/*
 * Stand-in for the GL program that draws 2-D face points (GL shader program).
 */
package com.lanrovo.render.engine.program;

public class PointDrawer2d {

    public void drawPoints(float[] points, float alpha, int pointSize, int width, int height) {
    }

    public void release() {
    }
}
