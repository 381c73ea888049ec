/*
 * Defines the base for all render passes. A pass holds an input texture and an optional
 * framebuffer, and it exposes the framebuffer's texture as its output, or its input texture when
 * no framebuffer is set. Subclasses decide in render whether they drew anything and report through
 * usesCpu whether they take CPU-side frame data. init must run before order and componentId are
 * meaningful, and each subclass constructor shown calls it. The camera and orientation flags are
 * plain state that subclasses read.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public abstract class RenderComponent {

    public interface ComponentListener {
        void onEnabledChanged(boolean enable);

        void onFilterChanged(Filter filter, int index);

        void onFourGridChanged(boolean fourGrid);
    }

    protected Context context = null;
    protected FBO fbo = null;

    protected Texture texture = null;

    protected int rotation = 0;
    /// 翻转
    protected boolean flipX = false;
    protected boolean mirror = false;

    protected int componentId = 0;
    protected ComponentType type = ComponentType.NULL;
    protected int order = 0;
    protected boolean ready = false;
    protected boolean frontCamera = false;

    protected ComponentListener listener = null;

    protected int previewWidth = 0;
    protected int previewHeight = 0;

    /**
     * Defaults to true. The shown subclasses check this in render, either to skip the pass or to
     * draw at level 0.
     */
    protected boolean enabled = true;

    public RenderComponent(Context context, ComponentType type) {
        this.context = context;
        this.type = type;
    }

    public void init(Context context, boolean isMultiOut) {
        this.context = context;
        // The id is the identity hash code. The order is copied from the type here, so a setOrder
        // call made before init would be overwritten.
        componentId = hashCode();
        order = this.type.order();
    }

    public void setTexture(Texture t) {
        texture = t;
    }

    public Texture getOutputTexture() {
        // Without a framebuffer, the component passes its input texture through unchanged as its
        // output.
        return null != fbo ? fbo.getTexture() : texture;
    }

    public void setFbo(FBO f) {
        fbo = f;
    }

    /**
     * The default does nothing; subclasses that own renderers or framebuffers override it to free
     * them.
     */
    public void release() {

    }

    /**
     * In the shown subclasses, usesCpu returns true for the passes that take byte frames (the
     * beauty pass and the NV21 conversion) and false for the texture-only passes.
     */
    public abstract boolean usesCpu();
    public abstract boolean render();

    public ComponentType getType() {
        return type;
    }

    public void setOrder(int o) {
        order = o;
    }

    public int getOrder() {
        return order;
    }

    public void setMirror(boolean m) {
        mirror = m;
    }

    public void setFlipX(boolean horizontal) {
        flipX = horizontal;
    }

    public void setRotation(int r) {
        rotation = r;
    }

    public void setFrontCamera(boolean v) {
        frontCamera = v;
    }

    public void setListener(ComponentListener l) {
        listener = l;
    }

    public void setEnabled(boolean e) {
        enabled = e;
    }

}
