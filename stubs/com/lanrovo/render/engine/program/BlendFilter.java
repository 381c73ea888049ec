/*
 * Stand-in for the GL program that copies a texture into the bound frame buffer with blending
 * (GL shader program; imported from three packages).
 */
package com.lanrovo.render.engine.program;

import com.cydelor.mediabridgelib.gles.Texture;

public class BlendFilter {
    protected Texture texture;

    public void setInputTexture(Texture texture) {
        this.texture = texture;
    }

    public void setTexture(Texture texture) {
        setInputTexture(texture);
    }

    public void draw() {
    }

    public void recycle() {
        texture = null;
    }
}
