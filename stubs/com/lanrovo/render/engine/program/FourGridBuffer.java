/*
 * Stand-in for the GL program that draws a texture into one cell of a 2x2 grid (GL shader
 * program; imported from two packages).
 */
package com.lanrovo.render.engine.program;

public class FourGridBuffer extends BlendFilter {

    public void drawGrid(int cell) {
        draw();
    }
}
