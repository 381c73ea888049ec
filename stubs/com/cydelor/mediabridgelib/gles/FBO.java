/*
 * Stand-in for the media bridge's GL frame buffer object (native GL resource). It tracks its
 * colour texture's name and size; nothing is drawn.
 */
package com.cydelor.mediabridgelib.gles;

public class FBO {
    private Texture texture;

    public void initFBO() {
        texture = new Texture();
    }

    public void uninitFBO() {
        if (texture != null) {
            texture.recycle();
            texture = null;
        }
    }

    public void setTexSize(int width, int height) {
        if (texture == null) {
            initFBO();
        }
        texture.setSize(width, height);
    }

    public void bindFrameBuffer() {
    }

    public void unbindFrameBuffer() {
    }

    public Texture getTexture() {
        return texture;
    }

    public int getTexName() {
        return texture == null ? 0 : texture.getTexName();
    }

    public int getWidth() {
        return texture == null ? 0 : texture.getWidth();
    }

    public int getHeight() {
        return texture == null ? 0 : texture.getHeight();
    }
}
