/*
 * Face-mask stage that draws nothing; its texture and FBO accessors defer to the base class.
 * render reports success whenever an output FBO is set, so the next stage reads whatever that FBO
 * already holds.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class FaceMaskComponent extends FaceComponent {

    public FaceMaskComponent(Context context) {
        super(context, ComponentType.FaceMask);
        initialize(context, false);
    }

    @Override
    public void initialize(Context context, boolean body) {
        super.initialize(context, body);
    }

    @Override
    public void setTexture(Texture texture) {
        super.setTexture(texture);
    }

    @Override
    public Texture getTexture2() {
        return super.getTexture2();
    }

    @Override
    public void setFbo(FBO fbo) {
        super.setFbo(fbo);
    }

    @Override
    public void release() {

    }

    @Override
    public boolean render() {
        return fbo != null;
    }

}
