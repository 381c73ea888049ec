/*
 * Stand-in for the GL helper that crops a recorded frame to a collage cell (GL shader program).
 * The crop keeps the frame's size.
 */
package com.lanrovo.render.engine.util;

import android.content.Context;

import com.cydelor.mediabridgelib.bean.Collage;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

public class CropTextureUtil {
    private FBO fbo;

    public CropTextureUtil(Context context) {
    }

    public Texture cropByCollage(Texture texture, Collage collage) {
        if (fbo == null) {
            fbo = new FBO();
            fbo.initFBO();
        }
        fbo.setTexSize(texture.getWidth(), texture.getHeight());
        return fbo.getTexture();
    }

    public void onPause() {
        onDestroy();
    }

    public void onDestroy() {
        if (fbo != null) {
            fbo.uninitFBO();
            fbo = null;
        }
    }
}
