/*
 * Stand-in for the texture saver that reads the texture back with glReadPixels (GL calls): it
 * writes an image of its size through ShaderUtil.
 */
package com.lanrovo.render.engine.util;

import com.melnetor.gles.ShaderUtil;

public class TextureImageSaverGlReadPixels extends TextureImageSaver {
    private final int width;
    private final int height;

    public TextureImageSaverGlReadPixels(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int readPixelsToFile(String path) {
        if (texture == null || width <= 0 || height <= 0) {
            return 0;
        }
        return ShaderUtil.glReadPixelsToFile(null, width, height, path) ? 1 : 0;
    }
}
