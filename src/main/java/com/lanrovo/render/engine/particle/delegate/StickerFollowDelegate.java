/*
 * Draws particle effects that follow each detected face, keeping one list of particle handles per
 * face index. Each landmark update stores the landmarks through the base class and records the
 * face count. When there are more faces than lists, it builds the extra lists, each with one
 * engine per configured bean. Lists are not trimmed when faces disappear; only drawOnPause and
 * release clear them. draw takes one anchor point per face and drives the matching list, capped by
 * the smallest of list count, face count and point count. drawCache, drawOnPause, release and
 * onPause all iterate the same sparse array.
 */
package com.lanrovo.render.engine.particle.delegate;

import android.opengl.GLSurfaceView;
import android.support.v4.util.SparseArrayCompat;
import android.view.MotionEvent;

import com.lanrovo.render.engine.particle.ParticleNativeHandle;
import com.lanrovo.render.engine.particle.StickerParticleBeanWrapper;
import com.cydelor.common.utils.Logger;
import com.cydelor.particlelib.BZParticleUtil;
import com.cydelor.particlelib.util.ParticleEngineManager;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc  : 人脸跟随效果，处理多张人脸
 * </pre>
 */
class StickerFollowDelegate extends AbsEngineDelegate {
    private static final String TAG = "StickerFollowDelegate";
    /**
     * Number of faces in the latest landmarks; it caps how many lists draw and drawCache use, even
     * when earlier frames left more lists behind.
     */
    private int mFaceCount = 0;
    /**
     * Keys are face indices filled in order from 0 by createNativeHandles, so valueAt(i) is the
     * list for face i.
     */
    private SparseArrayCompat<List<ParticleNativeHandle>> mFaceNativeHandles = new SparseArrayCompat<>();

    public StickerFollowDelegate(int type) {
        super(type);
    }

    @Override
    public void onTouchEvent(GLSurfaceView mRendererView, MotionEvent event) {
        //do nothing
    }

    @Override
    public void setLandMarks(float[][] landMarks, int imgWidth, int imgHeight, boolean isPortrait) {
        super.setLandMarks(landMarks, imgWidth, imgHeight, isPortrait);
        createNativeHandles();
    }

    @Override
    protected void createNativeHandles() {

        // No faces: the count drops to zero so draw does nothing, but existing engines are kept
        // for when faces come back.
        if (mLandMarks == null || mLandMarks.length == 0) {
            mFaceCount = 0;
            return;
        }

        if (mParticleBeanList == null || mParticleBeanList.size() == 0) {
            return;
        }

        mFaceCount = mLandMarks.length;
        Logger.d(TAG, "faceSize " + mFaceCount + " mFaceNativeHandles.size()  " + mFaceNativeHandles.size());

        // Enough lists exist already. With 3 lists and 2 faces nothing is built, and the third
        // list is simply left unused.
        if (mFaceNativeHandles.size() >= mFaceCount) {
            return;
        }

        // Only the missing indices are filled: with 1 list and 3 faces, lists for faces 1 and 2
        // are created. A list can end up empty if no engine starts for any bean.
        for (int i = mFaceNativeHandles.size(); i < mFaceCount; i++) {
            List<ParticleNativeHandle> handles = new ArrayList<>();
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
                    handles.add(handle);
                }
            }
            mFaceNativeHandles.put(i, handles);
        }
    }

    @Override
    public void draw(float[][] points) {
        // 坐标绘制
        if (points != null) {
            Logger.d(TAG, "坐标个数 " + points.length);
        } else {
            Logger.d(TAG, "坐标 null ");
        }
        if (mLandMarks == null || mLandMarks.length == 0) {
            return;
        }

        if (mFaceCount == 0 || points == null || points.length == 0) {
            return;
        }

        if (mFaceNativeHandles == null || mFaceNativeHandles.size() <= 0) {
            return;
        }

        Logger.d(TAG, "validNativeHandles size " + mFaceNativeHandles.size());
        // Example: 3 lists, 2 faces and 4 points give 2 faces drawn. Point i is paired with list
        // i, so points must come in the same face order as the landmarks.
        int effectFaceCount = Math.min(Math.min(mFaceNativeHandles.size(), mFaceCount), points.length);

        for (int i = 0; i < effectFaceCount; i++) {
            List<ParticleNativeHandle> handles = mFaceNativeHandles.valueAt(i);
            float[] point = points[i];
            // A point with an x or y of zero counts as absent and that face is skipped, which also
            // skips a real point lying on the image's left or top edge.
            if (point == null || point.length <= 1 || point[0] == 0 || point[1] == 0) {
                continue;
            }

            for (int j = 0; j < handles.size(); j++) {
                ParticleNativeHandle handle = handles.get(j);
                handle.manager.particlesOnSurfaceChanged(0, 0, mImgWidth, mImgHeight);
                Logger.d(TAG, "第几个脸 " + i + " point x " + point[0] + " point y " + point[1]);
                handle.manager.particlesTouchEvent(point[0], point[1]);
                handle.manager.particlesOnDrawFrame(0L);
            }
        }


    }

    @Override
    public void drawCache() {
        if (mImgWidth == 0 || mImgHeight == 0) {
            return;
        }
        Logger.d(TAG, "drawCache");
        Logger.d(TAG, "drawCache mFaceNativeHandles.size()  " + mFaceNativeHandles.size());
        if (mFaceNativeHandles == null || mFaceNativeHandles.size() <= 0) {
            return;
        }
        // Unlike draw, there is no point-count limit here, only the list and face counts.
        int effectFaceCount = Math.min(mFaceNativeHandles.size(), mFaceCount);
        for (int i = 0; i < effectFaceCount; i++) {
            List<ParticleNativeHandle> handles = mFaceNativeHandles.valueAt(i);
            for (ParticleNativeHandle handle : handles) {
                handle.manager.particlesOnDrawFrame(-1L);
                handle.manager.particlesOnSurfaceChanged(0, 0, mImgWidth, mImgHeight);
                Logger.d(TAG, "drawCache nativeHandle  " + handle.nativeHandle);
                handle.manager.particlesSeek(0L, false, mScale);
            }
        }
    }

    /**
     * Releases the engines rather than just pausing them and clears the array, so the next
     * setLandMarks rebuilds lists for every face.
     */
    @Override
    public void drawOnPause() {
        if (mImgWidth == 0 || mImgHeight == 0) {
            return;
        }
        Logger.d(TAG, "drawOnPause");
        if (mFaceNativeHandles != null && mFaceNativeHandles.size() > 0) {
            for (int i = 0; i < mFaceNativeHandles.size(); i++) {
                List<ParticleNativeHandle> handleList = mFaceNativeHandles.valueAt(i);
                for (ParticleNativeHandle handle : handleList) {
                    Logger.d(TAG, "drawOnPause nativeHandle  " + handle.nativeHandle);
                    handle.manager.particlesOnDrawFrame(-1L);
                    handle.manager.releaseParticleFragment();
                }
            }
            mFaceNativeHandles.clear();
        }
    }

    /**
     * Frees the engines of every list, including lists beyond the current face count.
     */
    @Override
    public void release() {
        if (mFaceNativeHandles != null && mFaceNativeHandles.size() > 0) {
            for (int i = 0; i < mFaceNativeHandles.size(); i++) {
                List<ParticleNativeHandle> handles = mFaceNativeHandles.valueAt(i);
                for (ParticleNativeHandle particleNativeHandle : handles) {
                    particleNativeHandle.manager.releaseParticleFragment();
                }
            }
            mFaceNativeHandles.clear();
        }
    }

    /**
     * Pauses engines without releasing them, so the same lists keep drawing afterwards.
     */
    @Override
    public void onPause() {
        if (mFaceNativeHandles != null && mFaceNativeHandles.size() > 0) {
            for (int i = 0; i < mFaceNativeHandles.size(); i++) {
                List<ParticleNativeHandle> handles = mFaceNativeHandles.valueAt(i);
                for (ParticleNativeHandle particleNativeHandle : handles) {
                    particleNativeHandle.manager.particlesOnPause();
                }
            }
        }
    }
}
