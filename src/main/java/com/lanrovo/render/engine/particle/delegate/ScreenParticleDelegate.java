/*
 * Drives a set of particle effects pinned to a fixed point relative to the image centre, and
 * ignores touch input. A landmark update hands its data to the base class and then creates one
 * native particle engine per configured bean. Each engine is wrapped in a ParticleNativeHandle
 * with its own ParticleEngineManager, and engines are built only while the handle list is empty.
 * Each draw resizes the engine surface to the image, works out the anchor from the wrapper's
 * offset and sends it as a touch position before drawing a frame. drawCache, onPause and release
 * walk the same list, and release empties it so a later landmark update can rebuild it.
 */
package com.lanrovo.render.engine.particle.delegate;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.lanrovo.render.engine.particle.ParticleNativeHandle;
import com.lanrovo.render.engine.particle.StickerParticleBeanWrapper;
import com.cydelor.common.utils.Logger;
import com.cydelor.particlelib.BZParticleUtil;
import com.cydelor.particlelib.util.ParticleEngineManager;

/**
 * <pre>
 *     desc  : 屏幕中心效果
 * </pre>
 */
class ScreenParticleDelegate extends AbsEngineDelegate {

    private static final String TAG = "ScreenParticleDelegate";

    public ScreenParticleDelegate(int type) {
        super(type);
    }

    @Override
    public void onTouchEvent(GLSurfaceView mRendererView, MotionEvent event) {
        // do nothing
    }

    @Override
    public void setLandMarks(float[][] landMarks, int imgWidth, int imgHeight, boolean isPortrait) {
        super.setLandMarks(landMarks, imgWidth, imgHeight, isPortrait);
        // Every landmark update retries creation; once handles exist, the guards in
        // createNativeHandles return early.
        createNativeHandles();
    }

    @Override
    protected void createNativeHandles() {
        // Without an image size the anchor point cannot be placed, so nothing is built yet and a
        // later setLandMarks call tries again.
        if (mImgWidth == 0 || mImgHeight == 0) {
            return;
        }

        if (mParticleBeanList == null || mParticleBeanList.size() == 0) {
            return;
        }

        // Handles already exist; returning here stops repeated landmark updates from starting
        // duplicate engines for the same beans.
        if (mNativeHandles.size() > 0) {
            return;
        }

        for (StickerParticleBeanWrapper wrapper : mParticleBeanList) {
            long lRet = BZParticleUtil.initParticleEngine(wrapper.getParticleBean(), true);
            // A zero result means the engine did not start for this bean, so that bean is skipped
            // and the handle list can be shorter than the bean list.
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
        // 位置计算，转化坐标，计算偏移量等
        if (mImgWidth == 0 || mImgHeight == 0) {
            return;
        }
        if (mNativeHandles == null || mNativeHandles.size() <= 0) {
            return;
        }
        for (ParticleNativeHandle handle : mNativeHandles) {
            // The surface size is pushed before every frame so the engine's coordinates match the
            // current image size.
            handle.manager.particlesOnSurfaceChanged(0, 0, mImgWidth, mImgHeight);
            PointF pointF = getRealParticleXY(handle.wrapper);
            // A wrapper without a two-element offset gives null, and that effect is not drawn this
            // frame.
            if (pointF != null) {
                Logger.d(TAG, "坐标 x " + pointF.x + " y " + pointF.y);
                handle.manager.particlesTouchEvent(pointF.x, pointF.y);
                handle.manager.particlesOnDrawFrame(0L);
            }
        }
    }

    @Override
    public void drawCache() {
        if (mImgWidth == 0 || mImgHeight == 0) {
            return;
        }
        if (mNativeHandles == null || mNativeHandles.size() <= 0) {
            return;
        }
        for (ParticleNativeHandle handle : mNativeHandles) {
            handle.manager.particlesOnDrawFrame(-1L);
            handle.manager.particlesOnSurfaceChanged(0, 0, mImgWidth, mImgHeight);
            // The handle's own native value and the base-class scale are passed to the seek.
            handle.manager.particlesSeek(handle.nativeHandle, false, mScale);
        }
    }

    @Override
    public void drawOnPause() {
    }

    @Override
    public void release() {
        // 需要释放的对象
        if (mNativeHandles != null && mNativeHandles.size() > 0) {
            for (ParticleNativeHandle particleNativeHandle : mNativeHandles) {
                particleNativeHandle.manager.releaseParticleFragment();
            }
        }
        mNativeHandles.clear();
    }

    @Override
    public void onPause() {
        if (mNativeHandles != null && mNativeHandles.size() > 0) {
            for (ParticleNativeHandle particleNativeHandle : mNativeHandles) {
                particleNativeHandle.manager.particlesOnPause();
            }
        }
    }

    /**
     * Offsets are in half-extent units from the image centre. For a 720x1280 image and offset
     * {0.5, -0.5}, the centre (360, 640) moves by (180, -320) to (540, 320), and an offset of plus
     * or minus 1 reaches the image edge.
     */
    private PointF getRealParticleXY(StickerParticleBeanWrapper wrapper) {
        PointF result = null;
        if (wrapper == null || wrapper.offset == null || wrapper.offset.length < 2) {
            return result;
        }

        float[] offset = wrapper.offset;
        RectF rectF = new RectF(0, 0, mImgWidth, mImgHeight);
        result = new PointF(rectF.centerX(), rectF.centerY());
        float disx = (rectF.right - rectF.left) * 0.5f;
        float disy = (rectF.bottom - rectF.top) * 0.5f;
        result.offset(offset[0] * disx, offset[1] * disy);
        return result;
    }
}
