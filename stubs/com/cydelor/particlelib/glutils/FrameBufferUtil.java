/*
 * Stand-in for the particle library's GL frame buffer (GL calls). It keeps its texture's size.
 */
package com.cydelor.particlelib.glutils;

import com.cydelor.mediabridgelib.gles.FBO;

public class FrameBufferUtil {
    private final FBO fbo = new FBO();

    public FrameBufferUtil(int width, int height) {
        fbo.initFBO();
        fbo.setTexSize(width, height);
    }

    public void bindFrameBuffer() {
        fbo.bindFrameBuffer();
    }

    public void unbindFrameBuffer() {
        fbo.unbindFrameBuffer();
    }

    public int getFrameBufferTextureID() {
        return fbo.getTexName();
    }

    public void release() {
        fbo.uninitFBO();
    }
}
