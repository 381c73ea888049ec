/*
 * Draws makeup over the component's input texture into its framebuffer. setLevel and setFacePoints
 * only store inputs. render checks them, builds the FacialMakeupEngine again whenever the texture
 * size changes, loads the face points and runs four makeup passes at one strength. release frees
 * the engine, and the next render builds a new one.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.lanrovo.render.engine.bean.FacialShapeLevel;
import com.cydelor.mediabridgelib.detect.DetectUtils;
import com.cydelor.stickersdk.facialmakeup.FacialMakeupEngine;

import java.util.Arrays;

/**
 * Paints lips, brows, blusher and highlight on the first face, at the level's beauty strength.
 * Nothing is drawn without a face or while that strength is zero.
 */
public class FacialMakeupComponent extends RenderComponent {

    private FacialMakeupEngine engine = null;
    /**
     * Kept as a private copy that setLevel overwrites, so a caller's later edits to its own level
     * do not reach rendering.
     */
    private final FacialShapeLevel level = new FacialShapeLevel();
    /**
     * The x,y pairs of one face, or null when no usable face was given.
     */
    private float[] facePoints = null;
    private int width = 0;
    private int height = 0;

    public FacialMakeupComponent(Context context) {
        super(context, ComponentType.FacialMakeup);
        init(context, false);
    }

    @Override
    public boolean usesCpu() {
        return false;
    }

    public void setLevel(FacialShapeLevel level) {
        if (level != null) {
            this.level.set(level);
        }
    }

    /**
     * Keeps the points of the first face that has a full set; null or no such face clears it.
     */
    public void setFacePoints(float[][] points) {
        facePoints = null;
        if (points != null) {
            for (float[] face : points) {
                // A face needs two floats for each of DetectUtils.getFaceCountNum() points; longer
                // arrays are cut. If that count were 106, a face of 220 floats would be kept as
                // its first 212.
                if (face != null && face.length >= DetectUtils.getFaceCountNum() * 2) {
                    facePoints = Arrays.copyOf(face, DetectUtils.getFaceCountNum() * 2);
                    break;
                }
            }
        }
    }

    @Override
    public boolean render() {
        float strength = level.getBeautystrength();
        // A missing input, a strength of zero or less, or a disabled component skips drawing and
        // returns false.
        if (fbo == null || texture == null || facePoints == null || strength <= 0 || !enabled) {
            return false;
        }
        // The engine is built for one size, so a new texture size frees it and builds another.
        // Going from 720x1280 to 1080x1920 rebuilds once; frames of equal size reuse it.
        if (engine == null || width != texture.getWidth() || height != texture.getHeight()) {
            release();
            width = texture.getWidth();
            height = texture.getHeight();
            engine = new FacialMakeupEngine(context, width, height);
        }
        fbo.setTexSize(width, height);
        engine.updateLandMarks(facePoints);
        // All four passes read the same source texture and write the same framebuffer texture at
        // the same strength.
        engine.applyLips(texture.getTexName(), fbo.getTexName(), strength);
        engine.applyEyeBrow(texture.getTexName(), fbo.getTexName(), strength);
        engine.applyBlusher(texture.getTexName(), fbo.getTexName(), strength);
        engine.applyLight(texture.getTexName(), fbo.getTexName(), strength);
        return true;
    }

    @Override
    public void release() {
        // Nulling the engine makes the next render build a fresh one.
        if (engine != null) {
            engine.release();
            engine = null;
        }
    }
}
