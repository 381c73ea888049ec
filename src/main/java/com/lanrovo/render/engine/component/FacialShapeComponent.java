/*
 * Reshapes faces in the input texture: face landmark arrays are packed into one flat buffer,
 * mapped back to texture space through DetectUtils, and handed to FacialShapeEngine, which draws
 * the input texture into the fbo texture. setFacePoints must run before render, and render returns
 * false while no usable face data is held. render calls revertMarks, which calls resize with the
 * texture size, so the engine is created lazily on the first frame and rebuilt whenever the
 * texture size changes. getResult exposes the marks computed on the last render that got that far.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.lanrovo.render.engine.bean.FacialShapeLevel;
import com.cydelor.mediabridgelib.detect.DetectUtils;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;
import com.cydelor.stickersdk.facialshape.FacialShapeEngine;

public class FacialShapeComponent extends RenderComponent {

    private static final String TAG = FacialShapeComponent.class.getSimpleName();

    private FacialShapeEngine engine = null;
    /**
     * Kept as its own instance and updated through set, so setLevel never keeps the caller's
     * object.
     */
    private FacialShapeLevel level = new FacialShapeLevel();

    // face detection
    private float[] facePoints;
    private int faceCount = 0;


    // render & scale
    private boolean enabled2 = false;

    private int orientation = 0;
    private int width = 0;
    private int height = 0;
    private int cropMode = 0;
    private float[] result = null;

    public FacialShapeComponent(Context context) {
        super(context, ComponentType.FacialShape);
        init(context, false);
    }

    @Override
    public boolean usesCpu() {
        return false;
    }

    /**
     * A zero width or height is ignored. The first valid size creates the engine, and a different
     * size releases and recreates it; for example, 720x1280 followed by 1080x1920 rebuilds the
     * engine. Repeating the same size does nothing.
     */
    public void resize(int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }

        if (this.width == 0 || this.height == 0) {
            if (engine == null) {
                engine = new FacialShapeEngine(context, width, height);
            }

            this.width = width;
            this.height = height;
        } else if (this.width != width || this.height != height) {
            if (engine != null) {
                engine.release();
                engine = null;
            }

            engine = new FacialShapeEngine(context, width, height);
            this.width = width;
            this.height = height;
        }
    }

    @Override
    public void release() {
        if (engine != null) {
            engine.release();
            engine = null;
        }
    }

    @Override
    public void setTexture(Texture texture) {
        super.setTexture(texture);
    }

    public void setEnabled2(boolean enabled) {
        this.enabled2 = enabled;
    }

    @Override
    public void setFbo(FBO fbo) {
        super.setFbo(fbo);
    }

    public float[] getResult() {
        return result;
    }

    @Override
    public boolean render() {
        if (fbo == null || facePoints == null || faceCount == 0 || !enabled) {
            return false;
        }

        // Marks are recomputed each frame because flipX, mirror and rotation can change between
        // frames; a null result means no face data is held.
        result = revertMarks(texture.getWidth(), texture.getHeight());
        if (result == null) {
            return false;
        }

        if (engine != null) {
            engine.applyShape(texture.getTexName(), fbo.getTexName(), level, result, faceCount);
        }

        return true;
    }

    public void setLevel(FacialShapeLevel level) {
        if (level != null) {
            this.level.set(level);
        }
    }

    /**
     * Only arrays holding at least twice getFaceCountNum() floats are packed, and each is copied
     * whole. With N = getFaceCountNum(), inputs of lengths 2N, null and 2N give a buffer of 4N and
     * a faceCount of 2.
     */
    public void setFacePoints(float[][] points) {
        if (points == null) {
            facePoints = null;
            faceCount = 0;
            return;
        }
        int totalSize = 0;
        for (float[] facePoint : points) {
            if (facePoint != null && facePoint.length >= DetectUtils.getFaceCountNum() * 2) {
                totalSize += facePoint.length;
            }
        }

        // The buffer is reused when the packed length is unchanged, which avoids allocating on
        // every frame.
        if (facePoints == null || facePoints.length != totalSize) {
            facePoints = new float[totalSize];
        }

        // The zero check avoids a division by zero. Integer division drops any leftover floats
        // from over-long arrays.
        faceCount = DetectUtils.getFaceCountNum() == 0
            ? 0 : facePoints.length / (DetectUtils.getFaceCountNum() * 2);
        int offset = 0;
        for (float[] facePoint : points) {
            if (facePoint != null && facePoint.length >= DetectUtils.getFaceCountNum() * 2) {
                System.arraycopy(facePoint, 0, facePoints, offset, facePoint.length);
                offset += facePoint.length;
            }
        }
    }

    private float[] revertMarks(int width, int height) {
        resize(width, height);
        float[] marks;
        if (fbo == null || facePoints == null || faceCount == 0) {
            marks = null;
        } else {
            // The mirror flag is negated before it is passed, and the texture size passed in is
            // the same one the engine was sized to in resize.
            marks = DetectUtils.revertProcessMarks(facePoints, flipX, !mirror, rotation, width, height);
        }
        return marks;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
