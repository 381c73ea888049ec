/*
 * Holds the camera, preview and face-detection state for one shot, and rescales face landmark
 * coordinates from preview space to the saved picture's size. Callers fill it through setters
 * (preview and picture sizes, rotation and mirror flags, landmark arrays, beauty strengths) and
 * later call the getConvert methods with a crop ratio. Each conversion first asks
 * calFinalPictureSize for the output size. It then builds a Matrix that fits the preview rectangle
 * into that size with uniform scale and centering, and maps each x,y pair through it. Preview and
 * picture sizes must be set before converting, and reset clears only the per-frame face and
 * sticker data.
 */
package com.lanrovo.render.engine.bean;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;

import com.cydelor.mediabridgelib.detect.DetectUtils;

import java.io.Serializable;

/**
 * Serializable; mFaceRect is transient, so it is left out of the serialized form and reads back as
 * null.
 */
public class StickerSaveInfo implements Serializable {

    private static final long serialVersionUID = -87795453593404261L;
    /**
     * The four sizes feed calFinalPictureSize and the conversion Matrix: preview width and height
     * form the source rectangle, and picture width and height give the output size.
     */
    private int mPictureWidth;                                          //图片保存宽 matrix关键信息
    private int mPictureHeight;                                         //图片保存高 matrix关键信息
    private int mPreWidth;                                              //图片显示宽 matrix关键信息
    private int mPreHeight;                                             //图片显示高 matrix关键信息

    private int mPreviewRotation;                                       //预览旋转角度
    private boolean mIsFrontCamera;                                     //是否是前置相机
    private boolean mIsPreviewMirror;                                   //预览前是否翻转
    private boolean mIsSaveMirror;                                      //保存时是否翻转
    private int mRotation;                                              //jpeg 旋转角度
    /**
     * Read and written only through getAspect and setAspect; the conversion methods take their
     * ratio as an argument instead of reading this field.
     */
    private float mAspect = 0.75f; // 视图长宽比                            //图片保存比例
    private String currentStickerRes = null;                                   //当前特效资源

    //人脸识别部分
    protected float[][] mMarks = null;                                  //所有trackerid的marksArray集合
    protected float[][] mEulerAngel = null;                             //所有trackerid的mEulerAngel集合
    /**
     * setFaceRect stores the caller's object by reference, and no conversion here maps it.
     */
    protected transient RectF mFaceRect = null;                         //人脸rect信息 matrix关键信息
    protected float[][] m66Marks = null;                                //66个人脸点
    protected float[][] m3DMarks = null;                                //3d信息
    protected float[][] mTran = null;
    protected float[] mImageScale = null;                                 //缩放比
    /**
     * Deep-copied one level by setCurrentShow; no conversion here reads it.
     */
    private int[][] mCurrentShow;

    //美型相关配置
    private float mSlimFaceStrength = 0.0f;//瘦脸
    private float mEnlargeEyeStrength = 0.0f;//大眼
    private FacialShapeLevel mFacialShapeLevel = null;                                  //美型分级排行
    public FacialShapeLevel getFacialShapeLevel() {
        return mFacialShapeLevel;
    }

    public void setFacialShapeLevel(FacialShapeLevel mFacialShapeLevel) {
        this.mFacialShapeLevel = mFacialShapeLevel;
    }

    private int mPicOrientation;


    /**
     * Stores all four arrays by reference, so changes the caller makes later are visible here. The
     * in-place updates made by getConvert66Marks, getConvert3DMarks and getConvertTrans are also
     * visible to the caller.
     */
    public void set3DInfo(float[][] marks_66, float[][] marks_3D, float[][] trans, float[] imageScale) {
        m66Marks = marks_66;
        m3DMarks = marks_3D;
        mTran = trans;
        mImageScale = imageScale;
    }

    public void setPreViewSize(int previewWidth, int previewHeight) {
        mPreWidth = previewWidth;
        mPreHeight = previewHeight;
    }

    public void setPictureSize(int width, int height) {
        mPictureWidth = width;
        mPictureHeight = height;
    }

    public float[][] getMarks() {
        return mMarks;
    }

    /**
     * Copies the outer array and each row, so later changes to the caller's arrays do not reach
     * mMarks. Null rows stay null, and a null argument leaves the previous marks in place rather
     * than clearing them.
     */
    public void setMarks(float[][] marks) {
        if (marks != null) {
            mMarks = new float[marks.length][];
            for (int i = 0; i < marks.length; i++) {
                if (marks[i] != null) {
                    mMarks[i] = marks[i].clone();
                }
            }
        }
    }

    public float[][] getEulerAngel() {
        return mEulerAngel;
    }

    /**
     * Same copy rules as setMarks: a null argument keeps the old angles.
     */
    public void setEulerAngel(float[][] angel) {
        if (angel != null) {
            mEulerAngel = new float[angel.length][];
            for (int i = 0; i < angel.length; i++) {
                if (angel[i] != null) {
                    mEulerAngel[i] = angel[i].clone();
                }
            }
        }
    }


    public void setFaceRect(RectF faceRect) {
        mFaceRect = faceRect;
    }

    public RectF getFaceRect() {
        return mFaceRect;
    }

    public float[][] get66Marks() {
        return m66Marks;
    }

    public void set66Marks(float[][] m66Marks) {
        this.m66Marks = m66Marks;
    }

    public float[][] get3DMarks() {
        return m3DMarks;
    }

    public void set3DMarks(float[][] m3dMarks) {
        m3DMarks = m3dMarks;
    }

    public float[][] getTran() {
        return mTran;
    }

    public void setTran(float[][] tran) {
        mTran = tran;
    }

    public float[] getImageScale() {
        return mImageScale;
    }

    public void setImageScale(float[] imageScale) {
        mImageScale = imageScale;
    }

    public String getCurrentStickerRes() {
        return currentStickerRes;
    }

    public void setCurrentStickerRes(String currentStickerRes) {
        this.currentStickerRes = currentStickerRes;
    }

    public int getPreWidth() {
        return mPreWidth;
    }

    public void setPreWidth(int mPreWidth) {
        this.mPreWidth = mPreWidth;
    }

    public int getPreHeight() {
        return mPreHeight;
    }

    public void setPreHeight(int mPreHeight) {
        this.mPreHeight = mPreHeight;
    }

    public int[][] getCurrentShow() {
        return mCurrentShow;
    }

    /**
     * Same one-level copy as setMarks; passing null does not clear an earlier value, reset does.
     */
    public void setCurrentShow(int[][] mCurrentShow) {
        if (mCurrentShow != null) {
            this.mCurrentShow = new int[mCurrentShow.length][];
            for (int i = 0; i < mCurrentShow.length; i++) {
                if (mCurrentShow[i] != null) {
                    this.mCurrentShow[i] = mCurrentShow[i].clone();
                }
            }
        }
    }

    public int getRotation() {
        return mRotation;
    }

    public void setRotation(int mRotation) {
        this.mRotation = mRotation;
    }

    public int getPreviewRotation() {
        return mPreviewRotation;
    }

    public void setPreviewRotation(int mPreviewRotation) {
        this.mPreviewRotation = mPreviewRotation;
    }

    public boolean isFrontCamera() {
        return mIsFrontCamera;
    }

    public void setIsFrontCamera(boolean mIsFrontCamera) {
        this.mIsFrontCamera = mIsFrontCamera;
    }

    public boolean isPreviewMirror() {
        return mIsPreviewMirror;
    }

    public void setIsPreviewMirror(boolean mIsMirror) {
        this.mIsPreviewMirror = mIsMirror;
    }

    public boolean isSaveMirror() {
        return mIsSaveMirror;
    }

    public void setIsSaveMirror(boolean mIsSaveMirror) {
        this.mIsSaveMirror = mIsSaveMirror;
    }

    public float getAspect() {
        return mAspect;
    }

    public void setAspect(float mAspect) {
        this.mAspect = mAspect;
    }

    /**
     * Clears only per-frame face data, the sticker resource and mCurrentShow. Sizes, rotations,
     * mirror flags, aspect, face rect, orientation, beauty strengths and facial shape level keep
     * their values.
     */
    public void reset() {
        mMarks = null;
        mEulerAngel = null;
        m66Marks = null;
        m3DMarks = null;
        mTran = null;
        mImageScale = null;
        currentStickerRes = null;
        mCurrentShow = null;
    }

    //根据人脸信息大小和预览大小等换算可以在最终照片中使用的人脸点位
    //主要是transform的作用
    public float[][] getConvertMarks(float radio) {
        // Returns a fresh copy and leaves mMarks untouched, or null when no marks were set. Each
        // row is read as x,y pairs, and only the first DetectUtils.getFaceCountNum() pairs are
        // mapped; rows shorter than twice that count come back as unmapped copies. Example: a
        // 720x960 preview fitted into 4000x3000 with CENTER scales by min(4000/720, 3000/960) =
        // 3.125, giving 2250x3000 centered at x offset 875, so preview point (0,0) becomes
        // (875,0).
        float[][] marks = null;
        if (mMarks != null) {
            float[][] oriPoint = mMarks;
            marks = new float[oriPoint.length][];
            for (int i = 0; i < oriPoint.length; i++) {
                marks[i] = oriPoint[i] == null ? null : oriPoint[i].clone();
            }


            // 结合预览和拍摄尺寸信息，来计算贴纸的大小
            Point size = calFinalPictureSize(radio);
            Matrix convertMatrix = new Matrix();
            convertMatrix.setRectToRect(new RectF(0f, 0f, mPreWidth, mPreHeight), new RectF(0f, 0f, size.x, size.y), Matrix.ScaleToFit.CENTER);

            // src and dis are reused so that each mapPoints call maps exactly one pair.
            float[] src = new float[2];
            float[] dis = new float[2];
            for (int i = 0; i < oriPoint.length; i++) {
                if (oriPoint[i] != null && oriPoint[i].length >= DetectUtils.getFaceCountNum() * 2) {
                    for (int j = 0; j < DetectUtils.getFaceCountNum(); j++) {
                        src[0] = oriPoint[i][j * 2];
                        src[1] = oriPoint[i][j * 2 + 1];
                        convertMatrix.mapPoints(dis, src);
                        marks[i][j * 2] = dis[0];
                        marks[i][j * 2 + 1] = dis[1];
                    }
                }
            }
        }
        return marks;
    }


    //获取66个人脸特征点并根据与拍摄图的大小做修正
    public float[][] getConvert66Marks(float radio) {
        // Unlike getConvertMarks, the result is m66Marks itself, and mapped values are written
        // back into the stored rows. Rows need at least 132 values (66 x,y pairs); shorter rows
        // are left as they are.
        float[][] convertMarks = null;
        if (m66Marks != null) {
            convertMarks = m66Marks;

            Point size = calFinalPictureSize(radio);
            Matrix convertMatrix = new Matrix();
            convertMatrix.setRectToRect(new RectF(0f, 0f, mPreWidth, mPreHeight), new RectF(0f, 0f, size.x, size.y), Matrix.ScaleToFit.CENTER);

            float[] src = new float[2];
            float[] dis = new float[2];
            for (int i = 0; i < m66Marks.length; i++) {
                if (m66Marks[i] != null && m66Marks[i].length >= 132) {
                    for (int j = 0; j < 66; j++) {
                        src[0] = m66Marks[i][j * 2];
                        src[1] = m66Marks[i][j * 2 + 1];
                        convertMatrix.mapPoints(dis, src);

                        convertMarks[i][j * 2] = dis[0];
                        convertMarks[i][j * 2 + 1] = dis[1];
                    }
                }
            }
        }
        return convertMarks;
    }

    /**
     * Same in-place mapping as getConvert66Marks, but rows hold x,y,z triples: at least 198
     * values, 66 points of three. Only x and y at offsets j*3 and j*3+1 are mapped; the value at
     * j*3+2 is left unchanged.
     */
    public float[][] getConvert3DMarks(float radio) {
        float[][] convertMarks = null;
        if (m3DMarks != null) {
            convertMarks = m3DMarks;

            Point size = calFinalPictureSize(radio);
            Matrix convertMatrix = new Matrix();
            convertMatrix.setRectToRect(new RectF(0f, 0f, mPreWidth, mPreHeight), new RectF(0f, 0f, size.x, size.y), Matrix.ScaleToFit.CENTER);

            float[] src = new float[2];
            float[] dis = new float[2];
            for (int i = 0; i < m3DMarks.length; i++) {
                if (m3DMarks[i] != null && m3DMarks[i].length >= 198) {
                    for (int j = 0; j < 66; j++) {
                        src[0] = m3DMarks[i][j * 3];
                        src[1] = m3DMarks[i][j * 3 + 1];
                        convertMatrix.mapPoints(dis, src);

                        convertMarks[i][j * 3] = dis[0];
                        convertMarks[i][j * 3 + 1] = dis[1];
                    }
                }
            }
        }
        return convertMarks;
    }

    //这个tran貌似是点的旋转和偏移
    public float[][] getConvertTrans(float Radio) {
        // Maps each x,y pair of every non-empty row of mTran in place, with no fixed point count.
        // In a row of odd length the last value is not touched, because the loop runs length/2
        // times.
        float[][] convertMarks = null;

        if (mTran != null) {
            convertMarks = mTran;
            Point size = calFinalPictureSize(Radio);
            Matrix convertMatrix = new Matrix();
            convertMatrix.setRectToRect(new RectF(0f, 0f, mPreWidth, mPreHeight), new RectF(0f, 0f, size.x, size.y), Matrix.ScaleToFit.CENTER);

            float[] src = new float[2];
            float[] dis = new float[2];
            for (int i = 0; i < mTran.length; i++) {
                if (mTran[i] != null && mTran[i].length > 0) {
                    for (int j = 0; j < mTran[i].length / 2; j++) {
                        src[0] = mTran[i][j * 2];
                        src[1] = mTran[i][j * 2 + 1];
                        convertMatrix.mapPoints(dis, src);

                        convertMarks[i][j * 2] = dis[0];
                        convertMarks[i][j * 2 + 1] = dis[1];
                    }
                }
            }
        }
        return convertMarks;
    }

    /**
     * Gives the same size the conversions map into, so the output can be sized to match the mapped
     * points.
     */
    public Point getConvertPictureSize(float radio) {
        return calFinalPictureSize(radio);
    }

    /**
     * Returns the long side as x and the short side as y, cropped by the ratio and rounded down to
     * multiples of four.
     */
    private Point calFinalPictureSize(float radio) {
        int desWidth = mPictureWidth;
        int desHeight = mPictureHeight;

        Point pictureSize = null;
        // Orientation is dropped here: a 3000x4000 picture is treated as 4000x3000.
        if (desWidth < desHeight) {
            desWidth = mPictureHeight;
            desHeight = mPictureWidth;
        }

        // A zero ratio or a zero side returns the swapped size at once, skipping both the crop and
        // the rounding to multiples of four.
        if (radio == 0 || desHeight == 0 || desWidth == 0) {
            return new Point(desWidth, desHeight);
        }

        // 按比例裁剪：desWidth 为长边，desHeight 为短边
        int scaledWidth = (int) (desHeight / radio);
        // Tries keeping the full short side, with width = height / ratio. For 4000x3000 and ratio
        // 0.75 that gives 4000, which fits, so the size stays 4000x3000; ratio 1.0 gives 3000, so
        // the result is 3000x3000.
        int scaledHeight;
        // When that width would exceed the long side, the long side is kept and the height shrinks
        // instead. Ratio 0.5 gives 6000 > 4000, so the result is 4000 by 4000*0.5 = 2000.
        if (scaledWidth > desWidth) {
            scaledHeight = (int) (desWidth * radio);
            scaledWidth = desWidth;
        } else {
            scaledHeight = desHeight;
        }
        // The cropped size is used only if its height does not exceed the picture's short side;
        // otherwise the uncropped long and short sides are kept.
        if (scaledHeight <= desHeight) {
            desWidth = scaledWidth;
            desHeight = scaledHeight;
        }

        // Integer division followed by multiplication rounds each side down to a multiple of four,
        // e.g. 4001x3001 becomes 4000x3000.
        pictureSize = new Point((desWidth / 4 * 4), (desHeight / 4 * 4));
        return pictureSize;
    }


    /**
     * Stored only; no conversion here reads the orientation.
     */
    public void setPicOrientation(int mPicOrientation) {
        this.mPicOrientation = mPicOrientation;
    }

    public int getPicOrientation() {
        return mPicOrientation;
    }

    /**
     * 瘦脸
     */
    public void setSlimFaceStrength(float strength) {
        // Stored as given with no range check; the value stays 0.0 until it is set.
        mSlimFaceStrength = strength;
    }

    /**
     * 大眼
     */
    public void setEnlargeEyeStrength(float strength) {
        // Same as the slim strength: no range check, default 0.0.
        mEnlargeEyeStrength = strength;
    }

    public float getSlimFaceStrength(){
        return mSlimFaceStrength;
    }

    public float getEnlargeEyeStrength(){
        return mEnlargeEyeStrength;
    }

}
