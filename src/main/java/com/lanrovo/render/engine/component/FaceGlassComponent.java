/*
 * Draws a 3D glasses model over faces with a ThreeDimensionEngine. resize builds the engine and a
 * StickerRenderer, and setSticker loads the model texture from the sticker's first 3D entry.
 * setFaceData passes key points and visibility to the engine. render copies the input frame into
 * the output FBO and has the engine draw over it with blending on. Rebuilding for a new size
 * clears the model, so setSticker must run again before faces are drawn.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.lanrovo.render.engine.filter.StickerRenderer;
import com.lanrovo.render.engine.data.StickerConfigInfo;
import com.lanrovo.render.engine.data.ThreeDimenStickerInfo;
import com.cydelor.common.utils.LogUtil;
import com.cydelor.mediabridgelib.detect.DetectUtils;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;
import com.cydelor.mediabridgelib.util.BZFileUtil;
import com.cydelor.stickersdk.threedimension.ThreeDimensionEngine;

import java.io.IOException;
import java.io.InputStream;

public class FaceGlassComponent extends FaceComponent {

    private static final String TAG = FaceGlassComponent.class.getSimpleName();

    private ThreeDimensionEngine engine;

    private StickerRenderer renderer = null;

    private int viewWidth = 0, viewHeight = 0;

    private float[][] faceData = null;

    private boolean hasModel = false;

    public FaceGlassComponent(Context context) {
        super(context, ComponentType.FaceGlass);
        initialize(context, false);
    }

    @Override
    public void resize(int width, int height) {
        initEngine(width, height);
    }

    @Override
    public void setSticker(String path, StickerConfigInfo config) {
        loadModel(path, config.getThreeDimenInfos());
    }

    public void initEngine(int width, int height) {
        // When DetectUtils.checkIsUls() is false or a dimension is zero, the engine is released
        // and set to null while the renderer is kept. render then returns false until a later call
        // builds a new engine.
        if (!DetectUtils.checkIsUls() || width == 0 || height == 0) {
            if (engine != null) {
                engine.release();
            }
            engine = null;
        } else {
            if (engine == null || renderer == null || width != viewWidth || height != viewHeight) {
                viewWidth = width;
                viewHeight = height;
                if (engine != null) {
                    engine.release();
                }
                if (renderer != null) {
                    renderer.recycle();
                }
                engine = new ThreeDimensionEngine(width, height);
                renderer = new StickerRenderer();
                // A fresh engine has no model, so hasModel is cleared and loadModel must run
                // again.
                hasModel = false;
            }
        }
        if (engine == null) {
            LogUtil.error(TAG, "init ERROR!!!");
        }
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
        if (fbo == null || engine == null || renderer == null || texture == null ||
                (viewWidth == 0 && viewHeight == 0)) {
            return false;
        }

        if (faceData == null || !hasModel) {
            return false;
        }

        fbo.bindFrameBuffer();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Blending stays on for the engine's draw so the model is composited over the copied
        // frame; it is switched off only after the FBO is unbound.
        GLES20.glEnable(GLES20.GL_BLEND);
        renderer.setTexture(texture);
        renderer.draw();

        engine.render();

        fbo.unbindFrameBuffer();
        GLES20.glDisable(GLES20.GL_BLEND);
        return true;
    }

    public void setFaceData(float[][] fullBody, float[][] faceRects, float[][] faceKeyPoints,
                            float[][] faceVisibility, float[][] others, float[] faceAngles,
                            boolean mirror, int faceOrient) {
        // faceData holds the visibility array only as a marker for render to check. A missing
        // engine, model, key points or visibility array clears it, so render draws nothing.
        if (engine == null || !hasModel || faceKeyPoints == null || faceVisibility == null) {
            faceData = null;
            return;
        }
        faceData = faceVisibility;
        engine.setFaceData(faceKeyPoints, faceVisibility, faceRects, others, faceAngles, mirror, faceOrient);
    }

    public void destroy() {
        if (engine != null) {
            engine.release();
            engine = null;
        }

        if (renderer != null) {
            renderer.recycle();
            renderer = null;
        }
    }

    public void loadModel(String dir, ThreeDimenStickerInfo[] data) {
        if (data == null || data.length <= 0) {
            hasModel = false;
            return;
        }
        // Only the first entry is used. The path is built by plain concatenation, so dir must end
        // with a separator: dir "stickers/" and name "glass" give "stickers/glass/glass_0.png".
        ThreeDimenStickerInfo info = data[0];
        InputStream ins = null;
        try {
            if (engine == null) {
                hasModel = false;
                return;
            }
            ins = BZFileUtil.openInputStream(
                    dir + info.name + "/" + info.name + "_0.png", context);
            Bitmap t = BitmapFactory.decodeStream(ins, null, null);
            if (t == null) {
                hasModel = false;
                return;
            }
            // hasModel is set before setModel, and if setModel throws, the catch resets it to
            // false. The bitmap is recycled right after, so the engine must not keep using it.
            hasModel = true;
            engine.setModel(t, info.templeLength);
            t.recycle();

        } catch (Exception ex) {
            ex.printStackTrace();
            hasModel = false;
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
