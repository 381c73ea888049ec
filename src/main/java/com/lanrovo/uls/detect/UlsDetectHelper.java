/*
 * Wraps a multi-face tracker behind the detection interface: init configures and creates the
 * tracker on a background thread, startDetect opens a handler thread, and each detectFrame call
 * runs faceDetect. faceDetect updates tracking synchronously and, when there is room for more
 * faces, queues a full face search on the handler thread. It then converts each tracked slot's
 * landmarks, angles, translation, scale and 66-point and 3D shapes to the camera's orientation.
 * The results are stored in the mOut fields for the getters and pushed to the registered callback.
 * isMouthOpen and isEyeClose are standalone static tests on a 106-point landmark array.
 */
package com.lanrovo.uls.detect;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.HandlerThread;

import com.cydelor.common.utils.j;
import com.cydelor.mediabridgelib.detect.DetectUtils;
import com.cydelor.mediabridgelib.detect.IDetectCallback;
import com.cydelor.mediabridgelib.detect.IDetectInterface;
import com.uls.multifacetrackerlib.UlsMultiTracker;
import com.uls.multifacetrackerlib.UlsTrackerMode;

import java.util.ArrayList;
import java.util.List;

public class UlsDetectHelper implements IDetectInterface {
    private static final String TAG = "ULS_DetectHelper";
    public static final String CODE_ENGINE = "1";
    public static final String API_LEVEL = "7";
    public static final int MOUTH_DETECT_INDEX = 84;
    public static final boolean isUls = true;
    /**
     * Number of 2D landmark points per face; shape arrays hold x,y pairs, so 212 floats.
     */
    public static final int FACE_COUNT_NUMBER = 106;
    private static final String ACTIVATION_KEY = "YOUR_ACTIVATION_KEY";
    /**
     * Number of tracker slots; faceDetect reads exactly this many slots per frame.
     */
    private static final int MAX_TRACKERS_NUM = 3;
    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance.
     */
    private static volatile UlsDetectHelper mInstance = null;
    private boolean mIsStart = false;
    /**
     * Written on the tracker thread after each full face search and read on the caller's thread to
     * throttle searches, hence volatile.
     */
    private volatile long mTimeDoFaceDet = 0;
    private volatile boolean mbFaceDetectionThreadRunning = false;
    private HandlerThread mTrackerThread;
    private Handler mTrackerHandler;
    private UlsMultiTracker mTracker;
    private int mTargetWidth = 720;
    private boolean mSticky = true;
    private boolean mHighPrecision = true;
    private int mMinFaceSize = 120;
    private boolean mIsAsyncDetect = false;
    private float mTrackerFirst = 0.35f;
    private float mTrackerOther = 0.3f;
    private boolean mIsFrontCamera;
    private boolean mIsEditor = false;
    private IDetectCallback mCallBack;
    /**
     * The mInner lists are cleared and refilled each frame; the mOut arrays are new arrays built
     * from them, so a caller holding an older array keeps it unchanged.
     */
    private List<float[]> mInnerLandMarks = new ArrayList<>();
    private List<float[]> mInnerEulerAngle = new ArrayList<>();
    protected float[][] mOutLandMarks = null;
    protected float[][] mOutEulerAngles = null;
    private List<float[]> mInner66Marks = new ArrayList<>();
    private List<float[]> mInner3DMarks = new ArrayList<>();
    private List<float[]> mInnerTran = new ArrayList<>();
    private List<Float> mInnerImageScale = new ArrayList<>();
    private float[][] mOut66Marks = null;
    private float[][] mOut3DMarks = null;
    private float[][] mOutTran = null;
    private Float[] mOutImageScale = null;
    private int mUlsDegree = 0;
    private DeviceRotateListener mDeviceRotationDetector;

    private UlsDetectHelper() {
    }

    public static UlsDetectHelper getInstance() {
        if (mInstance == null) {
            synchronized (UlsDetectHelper.class) {
                if (mInstance == null) {
                    mInstance = new UlsDetectHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * mTracker is assigned only after all configuration, so until this thread finishes faceDetect
     * sees null and clears the outputs. Configuration is applied whether or not activation
     * succeeded, while initialise runs only after a successful activation.
     */
    private void initFaceDetectTracker(final Context context) {
        initConfigWithTargetWidth(mTargetWidth);
        new Thread(new Runnable() {
            @Override
            public void run() {
                UlsMultiTracker tracker = UlsMultiTracker.getInstance(context, MAX_TRACKERS_NUM, UlsMultiTracker.UlsTrackerInterfaceType.NV21_BYTEARRAY);

                boolean activated = tracker.activate(ACTIVATION_KEY);
                if (!activated) {
                    j.d(TAG, "Activation key failed.");
                } else {
                    tracker.initialise();
                }

                tracker.setTrackerConfidenceThreshold(mTrackerFirst, mTrackerOther);
                tracker.setTrackMode(UlsTrackerMode.TRACK_COMBINED);
                tracker.setHighPrecision(mHighPrecision);
                tracker.setSticky(mSticky);
                tracker.setMinFaceSize(mMinFaceSize);
                tracker.enableAutoScaleDown();
                mTracker = tracker;
            }
        }, "UlsInitFDThread").start();
    }

    /**
     * Derives tracker settings from the target width. For 720: no high precision, sticky, min face
     * 120, thresholds 0.35/0.30. For 480: not sticky, min face 150, 0.30/0.20. High precision
     * starts at 1080.
     */
    private void initConfigWithTargetWidth(int width) {
        mHighPrecision = width >= 1080;
        mSticky = width >= 720;

        mMinFaceSize = width >= 720 ? 120 : 150;

        mTrackerFirst = width >= 720 ? 0.35f : 0.30f;
        mTrackerOther = width < 720 ? 0.20f : 0.30f;
    }

    /**
     * Quits any previous thread before replacing it, so repeated calls leave one live looper.
     */
    private void openTrackerThread() {
        if (mTrackerThread != null) {
            mTrackerThread.quit();
        }

        mTrackerThread = new HandlerThread("Tracker Thread");
        mTrackerThread.start();
        mTrackerHandler = new Handler(mTrackerThread.getLooper());
    }

    /**
     * Acts only when both handler and a live thread exist; nulling the handler also stops
     * faceDetect from posting further searches.
     */
    private void closeTrackerThread() {
        if (mTrackerHandler != null) {
            if (mTrackerThread != null) {
                if (mTrackerThread.isAlive()) {
                    mTrackerHandler.removeCallbacksAndMessages(null);
                    mTrackerHandler = null;
                    mTrackerThread.quit();
                }
            }
        }
    }

    @Override
    public void init(Context context, int width, boolean isEditor) {
        mIsEditor = isEditor;
        mTargetWidth = width;
        initFaceDetectTracker(context);
        mDeviceRotationDetector = new DeviceRotateListener(context);
    }

    @Override
    public void startDetect() {
        mOutLandMarks = null;
        mOutEulerAngles = null;
        if (!mIsStart) {
            openTrackerThread();
            mIsStart = true;
        }
    }

    @Override
    public void stopDetect() {
        // Dropping the callback first means no result reaches the old listener after stopping.
        mCallBack = null;
        mOutLandMarks = null;
        mOutEulerAngles = null;
        closeTrackerThread();
        mIsStart = false;
    }

    @Override
    public void release() {
        stopDetect();
    }

    @Override
    public float[][] get66Marks() {
        return mOut66Marks;
    }

    @Override
    public float[][] get3DMarks() {
        return mOut3DMarks;
    }

    @Override
    public float[][] getTranslate() {
        return mOutTran;
    }

    @Override
    public float[] getImageScale() {
        float[] buffer = null;
        if (mOutImageScale != null && mOutImageScale.length > 0) {
            buffer = new float[mOutImageScale.length];
            for (int i = 0; i < mOutImageScale.length; i++) {
                buffer[i] = mOutImageScale[i];
            }
        }
        return buffer;
    }

    @Override
    public float[][] getMarks() {
        // Returns null while stopped, even if a frame computed marks before the stop.
        return mIsStart ? mOutLandMarks : null;
    }

    @Override
    public float[][] getEulerAngles() {
        return mIsStart ? mOutEulerAngles : null;
    }

    @Override
    public void detectFrame(byte[] data, int width, int height, boolean isFrontCamera) {
        mIsFrontCamera = isFrontCamera;
        faceDetect(data, width, height, isFrontCamera);
    }

    @Override
    public void setDetectCallBack(IDetectCallback callback) {
        mCallBack = callback;
    }

    /**
     * Tracking runs on the caller's thread each frame; full face search runs on the tracker thread
     * only. A trackResult of zero or less means no faces, and every output and callback is nulled.
     */
    public void faceDetect(final byte[] nv21, final int width, final int height, final boolean isFrontCamera) {
        if (mTracker == null) {
            mOutLandMarks = null;
            mOutEulerAngles = null;
            return;
        }
        int trackResult = mTracker.update(nv21, width, height, UlsMultiTracker.ImageDataType.NV21);

        // Searches when fewer than 3 faces are tracked and either none are tracked or 500 ms
        // passed since the last search; the running flag and removeCallbacksAndMessages keep at
        // most one search queued.
        if (trackResult < MAX_TRACKERS_NUM && (trackResult == 0 || (System.currentTimeMillis() - mTimeDoFaceDet) >= 500)) {
            if (!mbFaceDetectionThreadRunning) {
                if (mTrackerHandler != null) {
                    mTrackerHandler.removeCallbacksAndMessages(null);
                    mTrackerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The posted task reuses the frame buffer captured from this call, not
                            // a later frame.
                            mbFaceDetectionThreadRunning = true;
                            mUlsDegree = getUlsDegree();
                            mTracker.findFacesAndAdd(nv21, width, height, mUlsDegree, UlsMultiTracker.ImageDataType.NV21);
                            mbFaceDetectionThreadRunning = false;
                            mTimeDoFaceDet = System.currentTimeMillis();
                        }
                    });
                }
            }
        }

        if (trackResult <= 0) {
            mOutLandMarks = null;
            mOutEulerAngles = null;
            mOut66Marks = null;
            mOut3DMarks = null;
            mOutImageScale = null;
            mOutTran = null;
            if (mCallBack != null) {
                mCallBack.onDetect2D(null, null, null, null);
                mCallBack.onDetect3D(null, null, null, null);
            }
        } else {
            mInnerLandMarks.clear();
            mInnerEulerAngle.clear();
            mInner66Marks.clear();
            mInner3DMarks.clear();
            mInnerTran.clear();
            mInnerImageScale.clear();
            // rowMarks and rotation are indexed by tracker slot and keep null for skipped slots,
            // whereas the mOut lists are compacted, so their indices can differ.
            float[][] rowMarks = new float[MAX_TRACKERS_NUM][];
            float[][] rotation = new float[MAX_TRACKERS_NUM][];
            for (int i = 0; i < MAX_TRACKERS_NUM; i++) {
                float[] tmp = mTracker.getShape(i);
                // Skipped slots contribute nothing to any output list for this frame.
                if (isNearEdge(width, height, tmp)) {
                    continue;
                }
                final float[] tran = mTracker.getTranslationInImage(i);

                if (tran == null || tran.length < 2) {
                    continue;
                }
                float[] tmpTrans = mTracker.getRotationAngles(i);
                rowMarks[i] = tmp;
                rotation[i] = tmpTrans;

                float[] marks = processMarks(tmp, isFrontCamera, width, height);
                mInnerLandMarks.add(marks);
                mInnerEulerAngle.add(processEulerAngel(tmpTrans, isFrontCamera));

                // Converts the face translation to an offset from the frame centre in the rotated
                // view. Example front camera, orient 90, width 1280, height 720, tran (640,360):
                // (360-360, 640-640) gives (0,0). Integer division halves width and height.
                float[] buffer = new float[2];
                if (mIsFrontCamera) {
                    if (DetectUtils.IMAGE_ORIENT == 90) {
                        buffer[0] = tran[1] - height / 2;
                        buffer[1] = width / 2 - tran[0];
                    } else {
                        buffer[0] = -tran[1] + height / 2;
                        buffer[1] = -width / 2 + tran[0];
                    }
                } else {//后置
                    if (DetectUtils.IMAGE_ORIENT == 90) {
                        buffer[0] = height / 2 - tran[1];
                        buffer[1] = width / 2 - tran[0];;
                    } else {
                        buffer[0] = tran[1] - height / 2;
                        buffer[1] = tran[0] - width / 2;
                    }
                }
                mInnerTran.add(buffer);
                mInnerImageScale.add(mTracker.getScaleInImage(i));

                float[] shape66 = mTracker.getShape66p(i);
                // Front camera keeps the 3D shape as given; the 66-point shape goes through
                // rotatePoint2d, giving (width-x, height-y).
                if (mIsFrontCamera) {
                    mInner3DMarks.add(mTracker.getShape3D(i));
                    mInner66Marks.add(rotatePoint2d(width, height, shape66));
                } else {
                    float[] originShape3d = mTracker.getShape3D(i);
                    // Back camera negates all three coordinates of the 66 3D points (198 floats)
                    // and mirrors x before rotatePoint2d, so each 2D point ends as (x, height-y).
                    float[] shape3D = new float[198];
                    for (int k = 0; k < 66; k++) {
                        shape3D[k * 3] = -originShape3d[k * 3];
                        shape3D[k * 3 + 1] = -originShape3d[k * 3 + 1];
                        shape3D[k * 3 + 2] = -originShape3d[k * 3 + 2];
                    }
                    mInner3DMarks.add(shape3D);
                    float[] originShape66 = new float[132];
                    for (int k = 0; k < 66; k++) {
                        originShape66[k * 2] = width - shape66[k * 2];
                        originShape66[k * 2 + 1] = shape66[k * 2 + 1];
                    }
                    mInner66Marks.add(rotatePoint2d(width, height, originShape66));
                }
            }

            mOutLandMarks = mInnerLandMarks.toArray(new float[0][0]);
            mOutEulerAngles = mInnerEulerAngle.toArray(new float[0][0]);
            // 66-point and 3D outputs become null rather than empty when every slot was skipped;
            // the other outputs become empty arrays.
            mOut66Marks = mInner66Marks.size() > 0 ? mInner66Marks.toArray(new float[0][0]) : null;
            mOut3DMarks = mInner3DMarks.size() > 0 ? mInner3DMarks.toArray(new float[0][0]) : null;
            mOutImageScale = mInnerImageScale.toArray(new Float[0]);
            mOutTran = mInnerTran.toArray(new float[0][0]);
            if (mCallBack != null) {
                mCallBack.onDetect2D(mOutLandMarks, mOutEulerAngles, rowMarks, rotation);
                mCallBack.onDetect3D(get66Marks(), get3DMarks(), getTranslate(), getImageScale());
            }
        }
    }

    /**
     * Normalises each coordinate by 2/width and maps it back, which reduces to x'=width-x and
     * y'=height-y. Example width 720, height 1280, point (100,200) gives (620,1080). The loop
     * always covers 132 entries and overwrites the caller's array with the normalised values.
     */
    private float[] rotatePoint2d(float width, float height, float[] rotatePoints) {
        float[] points = new float[rotatePoints.length];
        for (int i = 0; i < 132; i++) {
            rotatePoints[i] = i % 2 == 0 ? ((2.0f / width) * rotatePoints[i] - 1.0f) : ((2.0f / width) * rotatePoints[i] - height / width);
            points[i] = i % 2 == 0 ? ((-rotatePoints[i] + 1.0f) / (2.0f / width)) : ((-rotatePoints[i] + height / width) / (2.0f / width));
        }
        return points;
    }

    /**
     * Editor mode always uses 270. Otherwise, for example with IMAGE_ORIENT 270, device rotation
     * 90 and DISPLAY_ORIENT 0, the front camera gives (270-90-0+720)%360=180; the +720 keeps the
     * sum non-negative before the modulo.
     */
    protected int getUlsDegree() {
        if (mIsEditor) {
            return 270;
        } else {
            if (mIsFrontCamera) {
                mUlsDegree = (DetectUtils.IMAGE_ORIENT - mDeviceRotationDetector.getRotationDegree() - DetectUtils.DISPLAY_ORIENT + 720) % 360;
            } else {
                mUlsDegree = (DetectUtils.IMAGE_ORIENT + mDeviceRotationDetector.getRotationDegree() + DetectUtils.DISPLAY_ORIENT) % 360;
            }
            return mUlsDegree;
        }
    }

    /**
     * Uses the bounding box of points 52 to 95 only, with a 15 pixel margin: for 0 or 180 preview
     * degrees it tests y against height, otherwise x against width. Example height 1280 and maxY
     * 1270 exceeds 1265, so the face is skipped.
     */
    private boolean isNearEdge(int width, int height, float[] marks) {
        float minX = 2000;
        float maxX = -1;
        float minY = 2000;
        float maxY = -1;
        // With a null or short shape the sentinels 2000 and -1 survive, so the test below returns
        // false and the slot is not skipped here.
        if (marks != null && marks.length > 0 && marks.length >= 212) {
            for (int i = 52; i < 96; i++) {
                float x = marks[i * 2];
                float y = marks[i * 2 + 1];
                if (x > maxX) {
                    maxX = x;
                }
                if (x < minX) {
                    minX = x;
                }
                if (y > maxY) {
                    maxY = y;
                }
                if (y < minY) {
                    minY = y;
                }
            }
        }
        if(DetectUtils.PREVIEW_DEGREE == 0 || DetectUtils.PREVIEW_DEGREE == 180)
        {
            if (minY < 15 || maxY > (height - 15)) {
                return true;
            } else {
                return false;
            }
        } else {
            if (minX < 15 || maxX > (width - 15)) {
                return true;
            } else {
                return false;
            }
        }
    }

    public void stop() {
        stopDetect();
    }

    /**
     * process mark point
     * @param shape shape points
     * @param isFrontCamera front camera
     * @param width yuv width
     * @param height yuv height
     * @return shape points
     */
    public float[] processMarks(float[] shape, boolean isFrontCamera, int width, int height) {
        // Output is 212 zeros unless the shape has at least 212 floats and IMAGE_ORIENT is 90 or
        // 270; other orientations leave the zeros.
        float[] transformPoint = new float[FACE_COUNT_NUMBER * 2];
        // Looking in from behind = Looking out from front
        if (isFrontCamera) {
            if (shape != null && shape.length >= 212) {
                for (int i = 0; i < FACE_COUNT_NUMBER; i++) {
                    if (DetectUtils.IMAGE_ORIENT == 90) {
                        // Front camera at 90 swaps axes and flips both. Example width 1280, height
                        // 720, point (100,200) gives (520,1180).
                        transformPoint[2 * i] = height - shape[2 * i + 1];
                        transformPoint[2 * i + 1] = width - shape[2 * i];
                    } else if (DetectUtils.IMAGE_ORIENT == 270) {
                        transformPoint[2 * i] = shape[2 * i + 1];
                        transformPoint[2 * i + 1] = shape[2 * i];
                    }
                }
            }
        } else {
            if (shape != null && shape.length >= 212) {
                for (int i = 0; i < FACE_COUNT_NUMBER; i++) {
                    if (DetectUtils.IMAGE_ORIENT == 270) {
                        // Back camera at 270 swaps axes and flips only the new x; at 90 it flips
                        // only the new y.
                        transformPoint[2 * i] = height - shape[2 * i + 1];
                        transformPoint[2 * i + 1] = shape[2 * i];

                    } else if (DetectUtils.IMAGE_ORIENT == 90) {
                        transformPoint[2 * i] = shape[2 * i + 1];
                        transformPoint[2 * i + 1] = width - shape[2 * i];

                    }
                }
            }
        }
        return transformPoint;
    }

    /**
     * Reorders and negates the tracker angles and adds pi/2 to the third. Front camera gives (-e1,
     * -e0, e2+pi/2); back camera keeps e1's sign. A null or short input gives three zeros.
     */
    private float[] processEulerAngel(float[] euler, boolean isFrontCamera) {
        float[] tranEuler = new float[3];
        if (euler != null && euler.length >= 3) {
            // Front camera (current mobile Y = - current google Y)
            if (isFrontCamera) {
                // Google topdown angle  ----> Current Y-axis angle
                tranEuler[0] = -euler[1];
                // Google 3D deflection angle  ----> Current X-axis angle(dorsal flexion angle)
                tranEuler[1] = -euler[0];
                // Google Rotation angle in screen  ----> Roll and Z axis angle
                tranEuler[2] = (float) (euler[2] + Math.PI / 2);
            } else {
                tranEuler[0] = euler[1];
                tranEuler[1] = -euler[0];
                tranEuler[2] = (float) (euler[2] + Math.PI / 2);
            }
        }
        return tranEuler;
    }

    /**
     * Compares the mean squared gap of three upper and lower pairs with the squared
     * corner-to-corner distance, so the threshold is squared too. Example corner distance 40
     * (1600) and gaps of 12 (144): ratio 0.09 exceeds 0.25 squared (0.0625), so open. The array
     * needs at least 208 floats.
     */
    public static boolean isMouthOpen(float[] inputPoints, float thresholdDis) {
        // Cloesd mouth detect based on upper lip distance and whole face length
        // Using inner mouth points
        PointF ptMouthCornerLeft = new PointF(inputPoints[192], inputPoints[193]);
        PointF ptMouthCornerRight = new PointF(inputPoints[200], inputPoints[201]);
        PointF[] ptUpper = {
                new PointF(inputPoints[194], inputPoints[195]),
                new PointF(inputPoints[196], inputPoints[197]),
                new PointF(inputPoints[198], inputPoints[199])
        };
        PointF[] ptLower = {
                new PointF(inputPoints[206], inputPoints[207]),
                new PointF(inputPoints[204], inputPoints[205]),
                new PointF(inputPoints[202], inputPoints[203])
        };

        // Average distance between upper lip and lower lip.
        float fUpperLowerDis = 0.0f;
        for (int i = 0; i < 3; ++i) {
            fUpperLowerDis += (Math.pow((ptLower[i].y - ptUpper[i].y), 2) + Math.pow((ptLower[i].x - ptUpper[i].x), 2));
        }

        // Average distance between leftpoint and rightpoint
        float fWholeLength = (float) (Math.pow((ptMouthCornerRight.y - ptMouthCornerLeft.y), 2) + Math.pow(ptMouthCornerRight.x - ptMouthCornerLeft.x, 2));

        // Fixed divide zero
        final double floatMin = 0.000001;
        // Coincident corners return false instead of dividing by zero.
        if (fWholeLength < floatMin) {
            return false;
        }

        fUpperLowerDis /= 3;

        float fLenRet = fUpperLowerDis / fWholeLength;

        if (fLenRet > thresholdDis * thresholdDis) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if either eye is closed: the mean squared lid gap over the squared corner
     * distance is compared with thresholdDis as given, not squared. Example corners 30 apart (900)
     * and gaps of 3 (9): 0.01 is below 0.02, so closed. Coincident corners also count as closed.
     */
    public static boolean isEyeClose(float[] inputPoints, float thresholdDis) {
        // Cloesd eye detect based on difference of upper eyelid and lower eyelid, and distance of two eye conners

        // 3 points on lower eyelid and upper eyelid, one is on the veridical line through the middle of the pupil and conner,
        // the others are one on each side of the first point with distance of quarter the eye length to the eye conner

        boolean isClosed = false;

        // left eye

        // Using left eye points
        PointF ptEyeCornerLeft = new PointF(inputPoints[104], inputPoints[105]);
        PointF ptEyeCornerRight = new PointF(inputPoints[110], inputPoints[111]);

        PointF[] ptUpper = {
                new PointF(inputPoints[106], inputPoints[107]),
                new PointF(inputPoints[144], inputPoints[145]),
                new PointF(inputPoints[108], inputPoints[109])
        };
        PointF[] ptLower = {
                new PointF(inputPoints[114], inputPoints[115]),
                new PointF(inputPoints[146], inputPoints[147]),
                new PointF(inputPoints[112], inputPoints[113])
        };

        // Average distance between upper eyelid and lower eyelid.
        float fLeft = 0.0f;
        for (int i = 0; i < 3; ++i) {
            fLeft += (Math.pow((ptLower[i].y - ptUpper[i].y), 2) + Math.pow((ptLower[i].x - ptUpper[i].x), 2));
        }

        // Threshold for treating the corner distance as zero.
        final double floatMin = 0.000001;

        // Average distance between 2 eye conners
        float fWholeLength = (float) (Math.pow((ptEyeCornerRight.y - ptEyeCornerLeft.y), 2) + Math.pow(ptEyeCornerRight.x - ptEyeCornerLeft.x, 2));
        fLeft /= 3;

        // Avoid dividend is zero
        if (fWholeLength < floatMin) {
            isClosed = true;
            return isClosed;
        }

        // The right eye is examined only when the left eye is judged open.
        float fLeftLenRet = fLeft / fWholeLength;
        if (fLeftLenRet < thresholdDis) {
            isClosed = true;
            return isClosed;
        }

        // right eye
        fLeft = 0.0f;

        // Right eye conner points
        ptEyeCornerLeft = new PointF(inputPoints[116], inputPoints[117]);
        // The right eye uses points 58 to 63 plus 75 and 76, mirroring the left eye's layout.
        ptEyeCornerRight = new PointF(inputPoints[122], inputPoints[123]);

        // Reuse ptUupper ptLower point array
        ptUpper[0] = new PointF(inputPoints[118], inputPoints[119]);
        ptUpper[1] = new PointF(inputPoints[150], inputPoints[151]);
        ptUpper[2] = new PointF(inputPoints[120], inputPoints[121]);

        ptLower[0] = new PointF(inputPoints[126], inputPoints[127]);
        ptLower[1] = new PointF(inputPoints[152], inputPoints[153]);
        ptLower[2] = new PointF(inputPoints[124], inputPoints[125]);

        for (int i = 0; i < 3; ++i) {
            // Reuse fLeft variable, it's the right eye data here
            fLeft += (Math.pow((ptLower[i].y - ptUpper[i].y), 2) + Math.pow((ptLower[i].x - ptUpper[i].x), 2));
        }

        // Reuse fWholeLength
        fWholeLength = (float) (Math.pow((ptEyeCornerRight.y - ptEyeCornerLeft.y), 2) + Math.pow(ptEyeCornerRight.x - ptEyeCornerLeft.x, 2));

        // Avoid dividend is zero
        if (fWholeLength < floatMin) {
            isClosed = true;
            return isClosed;
        }

        fLeft /= 3;

        float fRightLenRet = fLeft / fWholeLength;

        if (fRightLenRet < thresholdDis) {
            isClosed = true;
            return isClosed;
        }

        return isClosed;
    }
}
