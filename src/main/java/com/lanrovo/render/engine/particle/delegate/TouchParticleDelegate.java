/*
 * Shows particle effects that follow a finger on the render view. Each touch event queues its work
 * with queueEvent, which runs the steps in order on the view's GL thread. A press builds a fresh
 * engine per configured bean, a lift or cancel releases them and requests a redraw, and every
 * event queues a draw carrying the touch position. Because queued work runs in order, a press's
 * engines exist before its position is sent. After a lift, the final position finds an empty list
 * and is dropped.
 */
package com.lanrovo.render.engine.particle.delegate;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.lanrovo.render.engine.particle.ParticleNativeHandle;
import com.lanrovo.render.engine.particle.StickerParticleBeanWrapper;
import com.cydelor.common.utils.Logger;
import com.cydelor.particlelib.BZParticleUtil;
import com.cydelor.particlelib.util.ParticleEngineManager;

/**
 * <pre>
 *     desc  : 手指触摸出现特效，需要知道手指的位置变化
 * </pre>
 */
class TouchParticleDelegate extends AbsEngineDelegate {

    private static final String TAG = "TouchParticleDelegate";

    public TouchParticleDelegate(int type) {
        super(type);
    }

    @Override
    public void onTouchEvent(final GLSurfaceView rendererView, MotionEvent event) {

        // getAction() is compared without masking, so secondary-finger events fall through to
        // default and only queue a position update.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 手指点下去的时候
                rendererView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        createNativeHandles();
                    }
                });
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 手指抬起的时候
                rendererView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // Releases the engines so the effect ends with the finger; requestRender
                        // then asks the view for a frame showing that.
                        drawOnPause();
                        rendererView.requestRender();
                    }
                });
                break;
            default:
                break;
        }
        // The coordinates are read now because the MotionEvent may be recycled before the queued
        // runnable runs.
        final float x = event.getX();
        final float y = event.getY();
        rendererView.queueEvent(new Runnable() {
            @Override
            public void run() {
                float[][] points = new float[][]{{x, y}};
                draw(points);
            }
        });
    }

    @Override
    public void setLandMarks(float[][] landMarks, int imgWidth, int imgHeight, boolean isPortrait) {
        // Only the size is kept; landmarks and orientation are ignored, and no engines are created
        // here because they start on touch-down.
        mImgWidth = imgWidth;
        mImgHeight = imgHeight;
    }

    @Override
    protected void createNativeHandles() {
        if (mImgWidth == 0 || mImgHeight == 0) {
            return;
        }
        if (mParticleBeanList == null || mParticleBeanList.size() <= 0) {
            return;
        }
        // Each press starts from an empty list; the lift path, through drawOnPause, is what
        // releases the previous engines.
        mNativeHandles.clear();
        for (StickerParticleBeanWrapper wrapper : mParticleBeanList) {
            long lRet = BZParticleUtil.initParticleEngine(wrapper.getParticleBean(), true);

            if (lRet != 0) {
                BZParticleUtil.particlesOnSurfaceCreated(lRet);
                Logger.d(TAG, "nativeHandle " + lRet);
                final ParticleNativeHandle handle = new ParticleNativeHandle();
                handle.manager = new ParticleEngineManager();
                handle.manager.addParticleFragment(lRet);
                handle.nativeHandle = lRet;
                handle.wrapper = wrapper;
                mNativeHandles.add(handle);
            }
        }
    }

    @Override
    public void draw(float[][] points) {
        // Only the first point is read, as the finger's x and y.
        if (points == null || points.length == 0 || points[0] == null || points[0].length == 0) {
            return;
        }
        int size = mNativeHandles.size();
        if (size > 0) {
            for (ParticleNativeHandle handle : mNativeHandles) {
                // Only the position is sent; there is no surface resize or frame draw here, unlike
                // in the other delegates.
                handle.manager.particlesTouchEvent(points[0][0], points[0][1]);
            }
        }

    }

    @Override
    public void drawCache() {
        if (mImgWidth == 0 || mImgHeight == 0) {
            return;
        }

        Logger.d(TAG, "drawCache mNativeHandles.size()  " + mNativeHandles.size());

        if (mNativeHandles == null || mNativeHandles.size() <= 0) {
            return;
        }

        // Same per-handle steps as ScreenParticleDelegate's drawCache: a frame call, then a
        // resize, then a seek with the handle's native value and the base-class scale.
        for (ParticleNativeHandle handle : mNativeHandles) {
            handle.manager.particlesOnDrawFrame(-1L);
            handle.manager.particlesOnSurfaceChanged(0, 0, mImgWidth, mImgHeight);
            Logger.d(TAG, "drawCache nativeHandle  " + handle.nativeHandle);
            handle.manager.particlesSeek(handle.nativeHandle, false, mScale);
        }
    }

    /**
     * Runs on finger lift: each engine gets a final frame call and is then released, and the list
     * is emptied, so later draws send nothing until the next press.
     */
    @Override
    public void drawOnPause() {
        if (mImgWidth == 0 || mImgHeight == 0) {
            return;
        }

        if (mNativeHandles != null && mNativeHandles.size() > 0) {
            for (ParticleNativeHandle handle : mNativeHandles) {
                Logger.d(TAG, "drawOnPause nativeHandle  " + handle.nativeHandle);
                handle.manager.particlesOnDrawFrame(-1L);
                handle.manager.releaseParticleFragment();
            }
            mNativeHandles.clear();
        }
    }

    @Override
    public void release() {
        if (mNativeHandles != null && mNativeHandles.size() > 0) {
            for (ParticleNativeHandle particleNativeHandle : mNativeHandles) {
                particleNativeHandle.manager.releaseParticleFragment();
            }
        }
        mNativeHandles.clear();
    }

    /**
     * Pauses without releasing, so the engines stay in the list for the next move or lift.
     */
    @Override
    public void onPause() {
        if (mNativeHandles == null || mNativeHandles.size() <= 0) {
            return;
        }
        for (ParticleNativeHandle particleNativeHandle : mNativeHandles) {
            particleNativeHandle.manager.particlesOnPause();
        }
    }
}
