/*
 * Wraps a native makeup engine whose handle is created from a bitmap in the constructor and freed
 * by release. A caller gives it a face, either by native detection through getFaceRect or from a
 * FaceInfo through setFaceInfo. It then sets per-mode intensities with applyFeature or applyStyle
 * and renders into an output bitmap with applyEffect. Each of these instance methods asserts a
 * non-zero handle, so they must all run before release; finalize calls release as a fallback.
 */
package com.cydelor.beautyedit.makeup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.cydelor.advanceditor.editbase.EditConfig;
import com.cydelor.beautyedit.bean.FaceInfo;
import com.cydelor.beautyedit.bean.FeatureInfo;
import com.cydelor.beautyedit.bean.StyleInfo;
import com.cydelor.mediabridgelib.util.CommonUtil;

/**
 * 美妆引擎
 * Makeup engine
 */
public class MakeupEngine {

    /**
     * Zero means no engine, either not yet created or already released; release sets it back to
     * zero.
     */
    private long nativeHandle = 0; // 引擎句柄
    /**
     * Taken from the constructor's bitmap and used only to clamp the face rectangle; setImage does
     * not change them.
     */
    private int  imageWidth   = 0;
    private int  imageHeight  = 0;
    private Context context   = null;

    public MakeupEngine(Bitmap image) {

        nativeHandle = init(image);
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
        // Taken from the global EditConfig and passed into the native detect, face and render
        // calls.
        context = EditConfig.getInstance().context;
    }

    public void release() {
        // The zero check makes release safe to call twice, so finalize after an explicit release
        // does not free the handle again.
        if (nativeHandle != 0) {
            uninit(nativeHandle);
            nativeHandle = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    public static void preloadFace(Bitmap bitmap, FaceInfo faceInfo) {
    }

    public Rect getFaceRect() {
        CommonUtil.Assert(nativeHandle != 0);
        CommonUtil.Assert(context != null);

        Rect rect = new Rect();
        // The native call fills rect in place; a result of zero or less means no face was found,
        // and then the caller gets null instead of an empty Rect.
        int ret = detectFace(context, nativeHandle, rect);
        if (ret <= 0) {
            return null;
        }

        return rect;
    }

    /**
     * 设置图片
     * @param image 图片
     */
    public void setImage(Bitmap image) {
        CommonUtil.Assert(nativeHandle != 0);

        // Only the native image changes; imageWidth and imageHeight keep the constructor's size
        // for later clamping.
        updateImage(nativeHandle, image);
    }

    /**
     * 设置人脸信息
     */
    public void setFaceInfo(FaceInfo faceInfo) {
        CommonUtil.Assert(nativeHandle != 0);

        Rect faceRect = faceInfo.face;
        // Three x,y pairs in this order: eye1 at 0-1, eye2 at 2-3, mouth at 4-5; the check below
        // reads eye2.x minus eye1.x, mouth.y minus eye1.y and mouth.y minus eye2.y.
        int points[] = new int [] {
            faceInfo.eye1.centerX(), faceInfo.eye1.centerY(),
            faceInfo.eye2.centerX(), faceInfo.eye2.centerY(),
            faceInfo.mouth.centerX(), faceInfo.mouth.centerY(),
        };

        // 特征点间距过小时视为无效
        if (points[2] - points[0] < 10 || points[5] - points[1] < 10 || points[5] - points[3] < 10) {
            // Example: eyes at x 100 and 105 differ by 5, under 10, so setFace gets only the
            // rectangle and a null point array.
            points = null;
        }
        // 人脸区域过小时扩大区域并舍弃特征点
        if (faceRect.width() < 10) {
            // faceRect is the same object as faceInfo.face, so the caller's rectangle is widened
            // too; a width of 4 becomes 24.
            faceRect.left -= 10;
            faceRect.right += 10;
            points = null;
        }
        if (faceRect.height() < 10) {
            faceRect.top -= 10;
            faceRect.bottom += 10;
            points = null;
        }
        // 裁剪超出图像区域的矩形
        faceRect.left = Math.max(faceRect.left, 0);
        // Clamped to the last pixel index, so for a 720-wide image right is at most 719.
        faceRect.right = Math.min(faceRect.right, imageWidth - 1);
        faceRect.top = Math.max(faceRect.top, 0);
        faceRect.bottom = Math.min(faceRect.bottom, imageHeight - 1);

        // 设置人脸信息
        setFace(context, nativeHandle, faceRect, points);
    }

    /**
     * 设置单个功能强度
     * @param featureInfo 功能信息(美妆模式与强度)
     */
    public void applyFeature(FeatureInfo featureInfo) {
        CommonUtil.Assert(nativeHandle != 0);

        // All levels are zeroed first, so after this call only the given mode is active.
        resetLevels();
        setLevel(nativeHandle, featureInfo.mode, featureInfo.intensity);
    }

    /**
     * 重置功能参数
     */
    public void resetLevels() {
        CommonUtil.Assert(nativeHandle != 0);

        // Mode indices 0 through 12 are all set to zero.
        for (int i = 0; i < 13; ++i) {
            setLevel(nativeHandle, i, 0);
        }
    }

    /**
     * 使用整个妆容
     */
    public void applyStyle(StyleInfo styleInfo) {
        CommonUtil.Assert(nativeHandle != 0);

        resetLevels();

        // Levels are applied in list order after the reset, so a mode listed twice gets its later
        // intensity sent last.
        for (FeatureInfo info : styleInfo.mFeaturelist) {
            setLevel(nativeHandle, info.mode, info.intensity);
        }
    }

    /**
     * 生成美妆图
     */
    public void applyEffect(Bitmap output) {
        CommonUtil.Assert(nativeHandle != 0);

        // The native side writes the result into output; the caller owns that bitmap and must size
        // it.
        makeEffect(context, nativeHandle, output);
    }

    /** 初始化引擎句柄
     * @param image 图片
     * @return 引擎句柄
     */
    private static native long init(Bitmap image);

    /** 释放引擎
     * @param handle 引擎句柄
     */
    private static native void uninit(long handle);

    /** 人脸识别
     * @param handle 引擎句柄
     * @return 大于0时检测到人脸
     */
    private static native int detectFace(Context context, long handle, Rect facerect);

    /** 更新图像
     * @param handle 引擎句柄
     * @param image 图像
     */
    private static native void updateImage(long handle, Bitmap image);

    /** 更新人脸区域
     * @param handle 引擎句柄
     * @param faceRect 人脸区域
     * @param points 特征点, 可为null
     */
    private static native void setFace(Context context, long handle, Rect faceRect, int[] points);

    /** 更新单个功能
     * @param handle 引擎句柄
     * @param mode 美妆模式
     * @param level 强度
     */
    private static native void setLevel(long handle, int mode, int level);

    /** 生成妆效图片
     * @param handle 引擎句柄
     * @param outBitmap 输出图片
     */
    private static native void makeEffect(Context context, long handle, Bitmap outBitmap);
}
