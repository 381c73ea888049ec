/*
 * Java wrapper around a native beauty filter, identified by a handle returned from initEngine.
 * Construction sets up the engine only when both sizes are non-zero and the beauty LUT bitmap
 * exists and is not recycled. Callers then feed frames with preProcess and call draw, which pushes
 * the current beauty and white levels and runs processing. destroy releases the native side. Every
 * public method returns early while the handle is 0, so a failed setup or a destroyed engine makes
 * all calls no-ops.
 */
package com.cydelor.stickersdk.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.cydelor.common.utils.DebugUtils;
import com.cydelor.mediabridgelib.util.LogUtil;

public class BeautyEngine {
    /**
     * Native engine handle; 0 means not initialised or already destroyed.
     */
    private long mHandle = 0;
    private float mBeautyLevel;
    private float mWhiteLevel;
    /**
     * True selects the path that passes the face mask to native code. The one-flag-shorter
     * constructor leads to true, and the isV1 constructor leads to true only when isV1 is true.
     */
    private boolean isVer3 = false;

    private Bitmap mBmpWhiteLut = null;
    private Bitmap mBmpBeautyLut = null;

    public BeautyEngine(Context context, int width, int height, Bitmap bmWhiteLut, Bitmap bmBeautyLut) {
        initBeautyEngine(context, width, height, bmWhiteLut, bmBeautyLut, false);
    }

    public BeautyEngine(Context context, int width, int height, Bitmap bmWhiteLut, Bitmap bmBeautyLut, boolean isV1) {
        initBeautyEngine(context, width, height, bmWhiteLut, bmBeautyLut, !isV1);
    }

    private void initBeautyEngine(Context ctx, int width, int height, Bitmap bmWhiteLut, Bitmap bmBeautyLut, boolean isv2) {
        mBmpWhiteLut = bmWhiteLut;
        mBmpBeautyLut = bmBeautyLut;

        // Returning here leaves mHandle at 0, so the instance stays inert. The LUT bitmaps are
        // still kept in their fields.
        if (width == 0 || height == 0 || null == mBmpBeautyLut || mBmpBeautyLut.isRecycled()) {
            return;
        }
        isVer3 = !isv2;
        LogUtil.startLogTime("initBeautyEngine");
        // Receives !isVer3, which is the isv2 value passed in.
        mHandle = initEngine(ctx, width, height, !isVer3, mBmpBeautyLut);
        LogUtil.stopLogTime("initBeautyEngine");

        DebugUtils.assertTrue(!(mHandle == 0));
    }

    public void setBeautyStrength(float value) {
        if (mHandle == 0) {
            return;
        }
        DebugUtils.assertTrue(!(mHandle == 0));
        // Only stored here; the level reaches native code on the next draw.
        mBeautyLevel = value;
    }

    public void setWhiteStrength(float value) {
        if (mHandle == 0) {
            return;
        }
        DebugUtils.assertTrue(!(mHandle == 0));
        mWhiteLevel = value;
    }

    public void preProcess(byte[] rgba, Rect roi, int Orientation, float[] faceMaskArray) {
        if (mHandle == 0) {
            return;
        }

        // The non-version-3 path drops the face mask and passes null.
        if (!isVer3) {
            preProcess(mHandle, rgba, roi, Orientation, null);
            return;
        }

        if (faceMaskArray != null) {
            // Logs half the array length as the point count; for example, 212 floats are logged as
            // 106.
            Log.e("Performance", "preProcess marks point = " + faceMaskArray.length / 2);
        }

        DebugUtils.assertTrue(!(mHandle == 0));
        LogUtil.startLogTime("preProcess");

        preProcess(mHandle, rgba, roi, Orientation, faceMaskArray);
        LogUtil.stopLogTime("preProcess");
    }

    public void draw() {
        if (mHandle == 0) {
            return;
        }

        DebugUtils.assertTrue(!(mHandle == 0));

        // Both levels are pushed before each process call, so setter changes made between frames
        // apply on the next draw.
        setBeautyLevelContinues(mHandle, mBeautyLevel);
        setWhiteLevelContinues(mHandle, mWhiteLevel);

        process(mHandle);
    }

    public void destroy() {
        if (mHandle == 0) {
            return;
        }

        DebugUtils.assertTrue(!(mHandle == 0));
        uninitEngine(mHandle);
        // Resetting to 0 makes a second destroy, and any later call, return early instead of using
        // a released handle.
        mHandle = 0;
    }

    private native long initEngine(Context ctx, int width, int height, boolean isv2, Bitmap bmBeautyLut);

    private native void uninitEngine(long handle);

    private native void setBeautyLevel(long handle, int beautyVal);

    private native void setWhiteLevel(long handle, Bitmap bmWhiteLut, float whiteVal);

    private native void setBeautyLevelContinues(long handle, float beautyVal);

    private native void setWhiteLevelContinues(long handle, float whiteVal);

    private native void preProcess(long handle, byte[] rgba, Rect roi, int orientation, float[] faceMaskArray);

    private native void process(long handle);
}
