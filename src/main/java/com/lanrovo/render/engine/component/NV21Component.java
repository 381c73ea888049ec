/*
 * Turns a byte frame in NV21 form into a GPU image. updateFrame keeps the latest frame and hands
 * it to a lazily created renderer. render then draws that frame into the assigned framebuffer.
 * Until the first non-null frame arrives, render does nothing and returns false.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.lanrovo.render.engine.renderer.NV21Render;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class NV21Component extends RenderComponent {

    private NV21Render nv21Render = null;

    /**
     * Holds a reference to the latest frame. Its only role here is to gate render and to be
     * dropped in release.
     */
    private byte[] nv21Data = null; //缓存最新一帧数据


    public NV21Component(Context context) {
        super(context, ComponentType.NV21Convertor);

        init(context, false);
    }

    @Override
    public void init(Context context, boolean multiThread) {
        super.init(context, multiThread);
    }

    @Override
    public void setTexture(Texture t) {
        super.setTexture(t);
    }

    @Override
    public Texture getOutputTexture() {
        return super.getOutputTexture();
    }

    @Override
    public void setFbo(FBO fbo) {
        super.setFbo(fbo);
    }

    @Override
    public void release() {
        if (null != nv21Render) {
            nv21Render.recycle();
            nv21Render = null;
        }

        nv21Data = null;
    }

    @Override
    public boolean usesCpu() {
        return true;
    }

    @Override
    public boolean render() {
        // render needs a target, a renderer and a frame; the renderer and frame only exist after
        // updateFrame has received data.
        if (null == fbo || null == nv21Render || null == nv21Data) {
            return false;
        }

        fbo.bindFrameBuffer();
        nv21Render.draw();
        fbo.unbindFrameBuffer();

        return true;
    }

    /**
     * The renderer is created on the first call even when data is null. A null frame clears
     * nv21Data, so render stops, but the renderer keeps whatever frame it was last given.
     */
    public void updateFrame(byte[] data, int width, int height) {
        if (null == nv21Render) {
            nv21Render = new NV21Render();
        }

        nv21Data = data;

        if (null != data) {
            nv21Render.setFrameData(data, width, height);
        }
    }

}
