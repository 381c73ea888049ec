/*
 * Stand-in for facetune's brush view (a renderer, not rebuilt): keeps its renderer and whether a
 * touch moves the picture or paints; draws nothing.
 */
package com.cydelor.facetune.gles;

import android.content.Context;
import android.os.Handler;

public class GLTextureViewImpl extends BaseGLTextureView {

    private EffectRender renderer;
    private boolean moveFlag;

    public GLTextureViewImpl(Context context) {
        super(context);
    }

    public void setIsCanTouch(boolean canTouch) {
        setEnabled(canTouch);
    }

    public void setMoveFlag(boolean move) {
        moveFlag = move;
    }

    public boolean getMoveFlag() {
        return moveFlag;
    }

    public void setRenderer(EffectRender renderer) {
        this.renderer = renderer;
    }

    public EffectRender getRenderer() {
        return renderer;
    }

    public void setPicSize(int width, int height) {
    }

    public void setHandler(Handler handler) {
    }

    public float getScale() {
        return 1f;
    }

    public void destroy() {
        renderer = null;
    }
}
