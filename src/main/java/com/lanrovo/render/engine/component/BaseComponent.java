/*
 * Holds the state every render component shares: the input texture, an optional output FBO, a draw
 * order taken from the component type, some flags and a listener. Subclasses implement render() to
 * draw the input texture into the FBO. getTexture2() hands the next stage the FBO's texture when
 * an FBO is set, and otherwise the input texture unchanged. Subclass constructors call initialize,
 * which sets the instance id and resets order to the type's default.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public abstract class BaseComponent {

    protected Context context;

    protected ComponentType type;

    protected int index;

    protected int cacheIndex;

    protected int order;

    protected Texture texture;

    protected FBO fbo;

    protected boolean needsUpdate;

    protected int instanceId;

    protected boolean visible;

    protected boolean mirrored;

    protected boolean persistent;

    protected ComponentListener listener;

    /**
     * Defaults to true; FaceDistortComponent.render skips drawing while this is false.
     */
    protected boolean enabled = true;

    public BaseComponent(Context context, ComponentType type) {
        this.context = context;
        this.type = type;
    }

    /**
     * Re-assigns context and resets order to type.order(), so a setOrder made before this call is
     * lost; the body flag is not read here.
     */
    public void initialize(Context context, boolean body) {
        this.context = context;
        instanceId = hashCode();
        order = this.type.order();
    }

    public void setTexture(Texture texture) {
        this.texture = texture;
    }

    public Texture getTexture2() {
        return fbo != null ? fbo.getTexture() : texture;
    }

    public void setFbo(FBO fbo) {
        this.fbo = fbo;
    }

    public void release() {}

    public abstract boolean render();

    public ComponentType getType() {
        return type;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }

    public void setNeedsUpdate(boolean needsUpdate) {
        this.needsUpdate = needsUpdate;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public void setListener(ComponentListener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isCompositing() {
        return (Object) this instanceof GLBeautyComponent || (Object) this instanceof NV21Component;
    }

    public interface ComponentListener {
        void onFilterChanged(Filter filter, int priority);

        void onEnabledChanged(boolean enabled);
    }
}
