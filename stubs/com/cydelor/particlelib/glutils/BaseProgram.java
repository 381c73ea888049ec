/*
 * Stand-in for the particle library's texture-copy GL program (GL shader program).
 */
package com.cydelor.particlelib.glutils;

public class BaseProgram {

    public BaseProgram(boolean flip) {
    }

    public void draw(int textureId) {
    }

    public void release() {
    }
}
