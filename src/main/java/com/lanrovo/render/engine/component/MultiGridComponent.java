/*
 * Holds the state for the multi-grid effect. It owns a private outputFbo, created in init and
 * freed in release, whose texture getOutputTexture returns instead of the shared fbo's texture.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.lanrovo.render.engine.program.FourGridBuffer;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

/**
 * A Component for the multi-grid effect.
 */
public class MultiGridComponent extends RenderComponent {

    private boolean ready2 = false;
    private FourGridBuffer gridFilter = null;
    private FBO outputFbo = null;

    public MultiGridComponent(Context context) {
        super(context, ComponentType.MultiGrid);
        init(context, false);
    }

    @Override
    public void init(Context context, boolean ready) {
        super.init(context, ready);

        this.outputFbo = new FBO();
        this.outputFbo.initFBO();
    }

    @Override
    public boolean usesCpu() {
        return false;
    }

    @Override
    public void setTexture(Texture texture) {
        super.setTexture(texture);
    }

    @Override
    public Texture getOutputTexture() {
        // outputFbo should be initialized at begin.
        return outputFbo == null ? null : outputFbo.getTexture();
    }

    @Override
    public void setFbo(FBO fbo) {
        super.setFbo(fbo);
    }

    /**
     * Release all the resources associated.
     * Must be called on OpenGL thread.
     */
    @Override
    public void release() {
        if (gridFilter != null) {
            gridFilter.recycle();
            gridFilter = null;
        }

        if (outputFbo != null) {
            outputFbo.uninitFBO();
            outputFbo = null;
        }
    }

    @Override
    public boolean render() {
        // Reports success only when fbo and gridFilter are set and ready2 and enabled are both
        // true.
        return fbo != null
                && gridFilter != null
                && ready2
                && enabled;
    }
}
