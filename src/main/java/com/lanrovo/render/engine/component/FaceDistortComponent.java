/*
 * Warps faces in the camera frame with a FaceWrapEngine sized to the view. resize builds the
 * engine, a StickerRenderer and a flip FBO. setTexture draws each input frame upside down into
 * that FBO and passes its texture to the engine, and setFaceData feeds in landmarks. render copies
 * the plain frame into the output FBO, then lets the engine draw its result over it once landmarks
 * have arrived. The slim, eye and strength setters forward their levels to the engine when one
 * exists.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.graphics.Matrix;
import android.opengl.GLES20;

import com.lanrovo.render.engine.program.FilterDrawer;
import com.lanrovo.render.engine.filter.StickerRenderer;
import com.lanrovo.render.engine.util.FilterUtil;
import com.cydelor.common.utils.LogUtil;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;
import com.cydelor.stickersdk.facewrap.FaceWrapEngine;

public class FaceDistortComponent extends FaceComponent {

    private static final String TAG = FaceDistortComponent.class.getSimpleName();

    private FaceWrapEngine faceEngine; // face distort.

    private StickerRenderer renderer = null;

    private FBO transformFbo = null;
    private Matrix flipMatrix = new Matrix();
    private FilterDrawer transformFilter = null;

    private int viewWidth = 0, viewHeight = 0;


    private float[][] lastFaceData = null;

    private float distortWidth, distortHeight, distortStrength;

    private int frameTexId = -1;

    public FaceDistortComponent(Context context) {
        super(context, ComponentType.FaceDistort);
        initialize(context, false);
    }

    @Override
    public void resize(int width, int height) {
        initEngine(width, height);
    }

    /**
     * Rebuilds everything when a piece is missing or the size has changed, but never for a zero
     * width or height. destroy runs first, so the old engine, renderer, FBO and filter are
     * released before new ones replace them. A repeated call with the same non-zero size and live
     * objects does nothing.
     */
    public void initEngine(int width, int height) {
        if ((faceEngine == null || renderer == null || width != viewWidth || height != viewHeight)
                && width != 0 && height != 0) {
            LogUtil.debug(TAG, "init : " + width + " * " + height);
            destroy();
            faceEngine = new FaceWrapEngine(width, height);

            renderer = new StickerRenderer();

            transformFbo = new FBO();
            transformFbo.initFBO();

            transformFilter = new FilterDrawer(FilterUtil.getTransformFilter());

            viewWidth = width;
            viewHeight = height;
        }
    }

    @Override
    public boolean render() {
        if (fbo == null || texture == null || renderer == null || !enabled)  {
            return false;
        }

        fbo.bindFrameBuffer();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        renderer.setTexture(texture);
        renderer.draw();

        // lastFaceData is non-null only when the latest setFaceData call had an engine and a
        // non-null fullBody array. Until then the output is just the plain frame.
        if (faceEngine != null && viewWidth != 0 && viewHeight != 0) {
            if (lastFaceData != null) {
                faceEngine.renderFrame();
            }
        }

        fbo.unbindFrameBuffer();
        return true;
    }

    public void setFaceData(float[][] fullBody, float[][] faceRects, float[][] faceKeyPoints,
                            float[][] faceVisibility, float[][] others, float[] faceAngles,
                            boolean mirror, int faceOrient) {
        if (faceEngine != null) {
            lastFaceData = fullBody;
            faceEngine.updateLandMarks(fullBody, faceRects, mirror, faceOrient);
        } else {
            lastFaceData = null;
        }
    }

    @Override
    public void setTexture(Texture texture) {
        super.setTexture(texture);
        // transformFilter is null before initEngine and after destroy, so the flip pass and the
        // engine texture update happen only once the engine is built.
        if (transformFilter != null) {
            // invert texture.
            flipMatrix.setScale(1.f, -1.f);
            transformFbo.setTexSize(texture.getWidth(), texture.getHeight());
            transformFbo.bindFrameBuffer();
            transformFilter.setTexture(texture);
            transformFilter.setMatrix(flipMatrix);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            transformFilter.draw();
            transformFbo.unbindFrameBuffer();
            updateFrameTexture(transformFbo.getTexName());
        }
    }

    public void destroy() {
        if (faceEngine != null) {
            faceEngine.release();
            faceEngine = null;
        }

        if (renderer != null) {
            renderer.recycle();
            renderer = null;
        }

        if (transformFbo != null) {
            transformFbo.uninitFBO();
            transformFbo = null;
        }

        if (transformFilter != null) {
            transformFilter.recycle();
            transformFilter = null;
        }
    }

    /**
     * Skips repeated ids, so the engine is told only when the texture name changes; frameTexId is
     * updated even when no engine exists.
     */
    public void updateFrameTexture(int texId) {
        if (texId == frameTexId) {
            return;
        }

        if (faceEngine != null) {
            LogUtil.debug(TAG, "updateFrameTex " + texId);
            faceEngine.updateFrameTexture(texId);
        }
        frameTexId = texId;
    }

    public void setOrientation(int orientation) {
        if (faceEngine != null) {
            // The engine takes the orientation with each frame's landmarks (setFaceData).
            rotation = orientation;
        }
    }

    /**
     * Width maps to the engine's face slim level, height to its eye enlarge level and strength to
     * its distortion strength. Without an engine, each setter updates only its field.
     */
    public void setDistortWidth(float distortWidth) {
        this.distortWidth = distortWidth;
        if (faceEngine != null) {
            faceEngine.setFaceSlimLevel(distortWidth);
        }
    }

    public void setDistortHeight(float distortHeight) {
        this.distortHeight = distortHeight;
        if (faceEngine != null) {
            faceEngine.setEyeEnlargeLevel(distortHeight);
        }
    }

    public void setDistortStrength(float distortStrength) {
        this.distortStrength = distortStrength;
        if (faceEngine != null) {
            faceEngine.setDistortionStrength(distortStrength);
        }
    }
}
