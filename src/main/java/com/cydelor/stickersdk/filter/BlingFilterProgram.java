/*
 * Filter drawer that runs a native "bling" pass from one texture into another. The constructor
 * sets the effect type from the position of the filter's English name in
 * FilterProgramFactory.blingFilterList. prepare creates or recreates the native engine whenever
 * the size changes or none exists. process picks an intensity from the static sizeThreshold, fast
 * mode and the current width, then hands it to the native pass. process does nothing until prepare
 * has produced a handle. recycle and destroy free the engine.
 */
package com.cydelor.stickersdk.filter;

import android.util.Log;

import com.lanrovo.render.engine.program.FilterDrawer;
import com.lanrovo.render.engine.manager.FilterProgramFactory;
import com.cydelor.mediabridgelib.bean.Filter;

public class BlingFilterProgram extends FilterDrawer {

    private static final String TAG = BlingFilterProgram.class.getSimpleName();

    private int mEngineHandle = 0;
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * indexOf returns -1 when the name is not in the list, and that value reaches blingCreat
     * unchanged.
     */
    private int mCurrType = -1;
    private boolean mFastMode = true;
    private int mTransparency = 50;
    /**
     * Static, so one value is shared by every instance and read again on each process call.
     */
    public static int sizeThreshold = 480;

    public BlingFilterProgram(Filter filter) {
        super(filter);
        mWidth = 0;
        mHeight = 0;
        mCurrType = FilterProgramFactory.blingFilterList.indexOf(filter.getEnglishName());

        Log.d(TAG, "BlingFilterProgram  mCurrType = " + mCurrType + ", name = " + filter.getEnglishName());
    }

    public boolean prepare(int width, int height, boolean fastMode) {
        mFastMode = fastMode;
        // With the same size and a live handle, prepare returns true without touching the engine.
        // A size change destroys the old engine before creating a new one.
        if (mWidth != width || mHeight != height || mEngineHandle == 0) {
            if (mEngineHandle != 0) {
                destroy();
            }
            mEngineHandle = blingCreat(width, height, mCurrType);
            mWidth = width;
            mHeight = height;
            // On failure the new size is still recorded but the handle stays zero, so the next
            // prepare tries creation again.
            if (mEngineHandle == 0) {
                return false;
            }
        }
        return true;
    }

    public void destroy() {
        if (mEngineHandle != 0) {
            blingDestroy(mEngineHandle);
            mWidth = 0;
            mHeight = 0;
            mEngineHandle = 0;
        }
    }

    public void process(int texture, int output) {
        if (mEngineHandle != 0) {

            // Fast mode uses the width. For example, with sizeThreshold 600 a frame 720 wide sends
            // 45 and a frame 640 wide sends 60. With sizeThreshold 480, width 481 gives 60 and
            // width 480 gives 70. Non-fast mode ignores the width: 50 above a threshold of 480,
            // otherwise 70.
            if (mFastMode) {
                if (sizeThreshold > 720){
                    mTransparency = 50;
                }else if (sizeThreshold > 480){
                    if (mWidth >= 720){
                        mTransparency = 45;
                    }else {
                        mTransparency = 60;
                    }
                }else {
                    if (mWidth > 480) {
                        mTransparency = 60;
                    } else {
                        mTransparency = 70;
                    }
                }
            } else {
                if (sizeThreshold > 720){
                    mTransparency = 50;
                }else if (sizeThreshold > 480) {
                    mTransparency = 50;
                } else {
                    mTransparency = 70;
                }
            }

            // mTransparency is passed in the native parameter named blurRadius.
            blingProcess(mEngineHandle, texture, output, mTransparency);
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        // Native resources are freed after the base class recycle; destroy is a no-op if already
        // destroyed.
        destroy();
    }

    private static native int blingCreat(int width, int height, int filterType);

    private static native void blingDestroy(int engineHandle);

    private static native void blingProcess(int engineHandle, int inputTextureID, int outTextureID, int blurRadius);
}
