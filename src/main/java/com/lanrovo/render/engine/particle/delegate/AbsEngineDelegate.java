package com.lanrovo.render.engine.particle.delegate;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.lanrovo.render.engine.particle.ParticleNativeHandle;
import com.lanrovo.render.engine.particle.StickerParticleBeanWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Places one kind of particle effect: type 0 at a point of the screen, 1 under the finger, 2 on
 * each face. It keeps the image size and the faces it was last given.
 */
public abstract class AbsEngineDelegate {
    public static final int TYPE_SCREEN = 0;
    public static final int TYPE_TOUCH = 1;
    public static final int TYPE_FOLLOW = 2;

    protected final int mType;
    protected int mImgWidth;
    protected int mImgHeight;
    protected float[][] mLandMarks;
    protected float mScale = 1f;
    protected List<StickerParticleBeanWrapper> mParticleBeanList = new ArrayList<>();
    protected List<ParticleNativeHandle> mNativeHandles = new ArrayList<>();

    public AbsEngineDelegate(int type) {
        mType = type;
    }

    /**
     * The delegate for a placement type; an unknown type is placed on the screen.
     */
    public static AbsEngineDelegate create(int type, List<StickerParticleBeanWrapper> particles) {
        AbsEngineDelegate delegate;
        if (type == TYPE_TOUCH) {
            delegate = new TouchParticleDelegate(type);
        } else if (type == TYPE_FOLLOW) {
            delegate = new StickerFollowDelegate(type);
        } else {
            delegate = new ScreenParticleDelegate(type);
        }
        delegate.mParticleBeanList.addAll(particles);
        return delegate;
    }

    public void setLandMarks(float[][] landMarks, int imgWidth, int imgHeight, boolean isPortrait) {
        mLandMarks = landMarks;
        mImgWidth = imgWidth;
        mImgHeight = imgHeight;
    }

    public abstract void onTouchEvent(GLSurfaceView rendererView, MotionEvent event);

    protected abstract void createNativeHandles();

    public abstract void draw(float[][] points);

    public abstract void drawCache();

    public abstract void drawOnPause();

    public abstract void release();

    public abstract void onPause();
}
