/*
 * Stand-in for the base of the GL texture savers (GL calls): bind a texture, write it to a file.
 */
package com.lanrovo.render.engine.util;

import com.cydelor.mediabridgelib.gles.Texture;

public abstract class TextureImageSaver {
    protected Texture texture;

    public void bindTexture(Texture texture) {
        this.texture = texture;
    }

    /** Returns 1 when the file was written. */
    public abstract int readPixelsToFile(String path);

    public void recycle() {
        texture = null;
    }
}
