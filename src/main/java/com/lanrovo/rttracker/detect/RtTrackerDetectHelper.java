/*
 * Runs per-frame face tracking on NV21 camera frames through a shared face tracker and publishes
 * 2D marks, rotation values, 66-point marks, 3D marks, translations and scales to callers and an
 * optional callback. Call order is init (camera flag and tracker), startDetect (sets the detecting
 * flag, which gates getMarks and getEulerAngles), then detectFrame for each frame, and finally
 * stopDetect or release. processFrame runs on the caller's thread, handles at most three faces,
 * and writes into buffers preallocated per face slot, so published rows are overwritten by later
 * frames. Static helpers map points between coordinate layouts, reduce 106 points to 66, and test
 * mouth and eye openness.
 */
package com.lanrovo.rttracker.detect;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.HandlerThread;

import com.cydelor.common.utils.Logger;
import com.cydelor.mediabridgelib.detect.DetectUtils;
import com.cydelor.mediabridgelib.detect.IDetectCallback;
import com.cydelor.mediabridgelib.detect.IDetectInterface;
import com.cydelor.mediabridgelib.util.LogUtil;
import com.cydelor.rttracker.RtFaceTracker;

import java.util.ArrayList;
import java.util.List;

public class RtTrackerDetectHelper implements IDetectInterface {
    public static final boolean isUls = true;
    public static final boolean ulsLib = false;

    /**
     * Because isUls is true, this is 106, so the static coordinate helpers expect 212 floats per
     * face.
     */
    public static final int FACE_COUNT_NUMBER = isUls ? 106 : 196;

    public static final int MOUTH_DETECT_INDEX = isUls ? 84 : 196;
    /**
     * volatile makes a fully built instance visible to other threads in the double-checked lookup
     * in getInstance.
     */
    private static volatile RtTrackerDetectHelper instance = null;
    /**
     * Set by startDetect and cleared by stopDetect. getMarks and getEulerAngles return null while
     * it is false.
     */
    private boolean detecting = false;
    private RtFaceTracker faceTracker = null;
    private boolean frontCamera = false;

    private IDetectCallback detectCallback = null;

    /**
     * Rebuilt from empty on every processFrame call and then turned into the published arrays
     * below.
     */
    private List<float[]> marks2DList = new ArrayList<>();
    private List<float[]> eulerList = new ArrayList<>();

    /**
     * Published per-face results. Rows can be the same per-slot buffers that the next frame
     * overwrites.
     */
    protected float[][] marks2D = null;
    protected float[][] eulerAngles = null;

    private Handler handler;
    private HandlerThread handlerThread;

    private List<float[]> marks66List = new ArrayList<>();
    private List<float[]> marks3DList = new ArrayList<>();
    private List<float[]> translateList = new ArrayList<>();
    private List<Float> scaleList = new ArrayList<>();

    /**
     * Starts with one zero element and is reused by getImageScale, so a caller sees later updates
     * unless it copies the array.
     */
    float[] imageScaleBuffer = new float[1];
    private float[][] marks66 = null;
    private float[][] marks3D = null;
    private float[][] translates = null;
    private Float[] imageScales = null;

    /**
     * Geometry of the previous frame. A change in any of these makes processFrame reset the
     * tracker, and -1 means no frame has been seen yet.
     */
    private int lastDegree = -1;
    private int lastWidth = -1;
    private int lastHeight = -1;

    public static final String API_LEVEL = "11";
    public static final String CODE_ENGINE = "0";

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second null
     * check stops two racing threads from each creating one.
     */
    public static RtTrackerDetectHelper getInstance() {
        if (instance == null) {
            synchronized (RtTrackerDetectHelper.class) {
                if (instance == null) {
                    instance = new RtTrackerDetectHelper();
                }
            }
        }

        return instance;
    }

    /**
     * Preallocates tracker output for three face slots. Sizes follow the tracker call: 4 pose
     * values, 106 points times 2, 3 rotation values, 66 points times 3 in 3D, 66 points times 2 in
     * 2D, and 3 center values per face.
     */
    private RtTrackerDetectHelper() {
        poseMatrices = new float[3][4];
        marks106 = new float[3][FACE_COUNT_NUMBER * 2];
        rotationMatrices = new float[3][3];

        rawMarks3D = new float[3][66 * 3];
        rawMarks66 = new float[3][66 * 2];
        faceCenters = new float[3][3];
        marks3DBuffer = new float[3][66 * 3];

        // One array shared by all faces. It is safe to reuse because normalizeMarks copies its
        // result into a per-slot buffer before the next face writes here.
        mirroredMarks66 = new float[66 * 2];
        // Rows are allocated lazily by the helpers for each face slot and reallocated only when a
        // row's length changes.
        normalizedBuffer = new float[3][];
        orientedBuffer = new float[3][];
        reorderedBuffer = new float[3][];
    }

    private void initTracker(Context context) {
        faceTracker = RtFaceTracker.getInstance(context);
    }

    /**
     * Quits any earlier thread before making a new one, so repeated calls leave a single live
     * looper.
     */
    private void startThread() {
        if (handlerThread != null) {
            handlerThread.quit();
        }

        handlerThread = new HandlerThread("RtTracker Thread");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Drops queued messages before quitting. The thread reference is kept, and startThread quits
     * it again harmlessly.
     */
    private void stopThread() {
        if (handler != null && handlerThread != null && handlerThread.isAlive()) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
            handlerThread.quit();
        }

    }

    @Override
    public void init(final Context context, int looper, final boolean frontCamera) {
        this.frontCamera = frontCamera;
        initTracker(context);
    }

    @Override
    public void startDetect() {
        marks2D = null;
        eulerAngles = null;
        if (!detecting) {
            startThread();
            DetectState.onStart();
            detecting = true;
        }
    }

    @Override
    public void stopDetect() {
        detectCallback = null;
        marks2D = null;
        eulerAngles = null;

        stopThread();
        detecting = false;
        // Only the orientation is forgotten. lastWidth and lastHeight remain, so a frame size
        // change across a restart still resets the tracker.
        lastDegree = -1;
        DetectState.onStop();
    }

    @Override
    public void setStability(int stability) {
        if (faceTracker != null) {
            faceTracker.setStability(stability);
        }
    }

    @Override
    public void release() {
        stopDetect();
    }

    @Override
    public float[][] get66Marks() {
        return marks66;
    }

    @Override
    public float[][] get3DMarks() {
        return marks3D;
    }

    @Override
    public float[][] getTranslate() {
        return translates;
    }

    @Override
    public float[] getImageScale() {
        if (imageScales != null && imageScales.length > 0) {
            if (imageScaleBuffer.length != imageScales.length) {
                imageScaleBuffer = new float[imageScales.length];
            }

            for (int i = 0; i < imageScales.length; i++) {
                imageScaleBuffer[i] = imageScales[i];
            }

        }
        return imageScaleBuffer;
    }

    @Override
    public float[][] getMarks() {
        return detecting ? marks2D : null;
    }

    @Override
    public float[][] getEulerAngles() {
        return detecting ? eulerAngles : null;
    }

    @Override
    public void detectFrame(byte[] data, int width, int height, boolean isCrop, int degree) {
        processFrame(data, width, height, isCrop, degree);
    }

    @Override
    public void setDetectCallBack(IDetectCallback callBack) {
        detectCallback = callBack;
    }


    /**
     * Output buffers the tracker fills in place, indexed by face slot 0 to 2.
     */
    float[][] poseMatrices;
    float[][] marks106;

    float[][] rotationMatrices;

    float[][] rawMarks3D;
    float[][] rawMarks66;
    float[][] faceCenters;
    float[][] marks3DBuffer;

    float[] mirroredMarks66;

    /**
     * Per-slot result buffers for normalizeMarks, orientMarks2D and toImageMarks. Each frame hands
     * them out again, so published rows alias them.
     */
    private float[][] normalizedBuffer;
    private float[][] orientedBuffer;
    private float[][] reorderedBuffer;

    /**
     * Tracks one frame, filters faces by the tracker's second rotation value, converts each
     * accepted face into the published formats, then either publishes everything or clears
     * everything and notifies the callback. The mirror flag picks between flipped and unflipped
     * coordinate conversions throughout.
     */
    private void processFrame(byte[] data, int width, int height, boolean mirror, int cameraOrientation) {
        marks2DList.clear();
        eulerList.clear();

        marks66List.clear();
        marks3DList.clear();
        translateList.clear();
        scaleList.clear();

        int visibleFaceCount = 0;
        //检测
        if (faceTracker != null) {
            // The tracker is reset when orientation or frame size differs from the last frame. For
            // example, 1280x720 at 90 followed by 1280x720 at 270 resets it, while the very first
            // frame never does because the stored values are still -1.
            if ((lastDegree >= 0 && cameraOrientation != lastDegree) ||
                    (lastWidth > 0 && lastWidth != width) ||
                    (lastHeight > 0 && lastHeight != height)) {
                Logger.log("RtFace_DetectHelper", "reset tracker !!!!");
                faceTracker.reset();
            }

            if (DetectUtils.mPrintTimeLog) {
                LogUtil.startLogTime("rtTracker");
            }

            // Fills the per-slot buffers for every face found and returns the face count.
            final int faceCount = faceTracker.track(frontCamera, data, width, height, RtFaceTracker.RTDataType.NV21, cameraOrientation, poseMatrices, marks106, rotationMatrices, rawMarks3D, rawMarks66, faceCenters);
            if (DetectUtils.mPrintTimeLog) {
                LogUtil.stopLogTime("rtTracker");
            }

            Logger.d("RtFace_DetectHelper", "tracker degree = " + cameraOrientation);

            lastDegree = cameraOrientation;
            lastWidth = width;
            lastHeight = height;
            // Clamped to three because every buffer has only three slots.
            visibleFaceCount = Math.min(faceCount, 3);
            if (visibleFaceCount > 0) {
                for (int i = 0; i < visibleFaceCount; i++) {
                    // Faces whose value here is outside the open range (-0.9, 0.9) are skipped but
                    // still counted in visibleFaceCount.
                    float pitch = rotationMatrices[i][1];

                    if (pitch > -0.9 && pitch < 0.9) {
                        // The order matters: marks3DBuffer for this slot is filled here and read
                        // further down.
                        copy3DMarks(rawMarks3D[i], i, mirror);
                        // Row i of each list comes from the loop's slot i only when no earlier
                        // face was skipped. Lists hold accepted faces in order.
                        float[] marks = toImageMarks(marks106[i], i, width, height, mirror);
                        marks2DList.add(marks);
                        float[] euler = orientMarks2D(rotationMatrices[i], i, cameraOrientation, mirror);
                        eulerList.add(euler);
                        //检测得到的是106个关键点，转换到66个关键点
                        facePoint106To66(marks106[i], rawMarks66[i]);

                        float[] faceCenter = faceCenters[i];
                        // Offset of the face center from the frame middle, with height halved for
                        // the first component and width for the second. Both halves use integer
                        // division. Example: height 720, width 1280, mirror, IMAGE_ORIENT not 90,
                        // center (400, 700) gives (360-400, 700-640) = (-40, 60).
                        float[] translate = new float[2];
                        if (mirror) {
                            if (DetectUtils.IMAGE_ORIENT == 90) {
                                translate[0] = -(height / 2 - faceCenter[0]);
                                translate[1] = -(faceCenter[1] - width / 2);
                            } else {
                                translate[0] = height / 2 - faceCenter[0];
                                translate[1] = faceCenter[1] - width / 2;
                            }
                        } else {
                            if (DetectUtils.IMAGE_ORIENT == 90) {
                                translate[0] = height / 2 - faceCenter[0];
                                translate[1] = width / 2 - faceCenter[1];
                            } else {
                                translate[0] = faceCenter[0] - height / 2;
                                translate[1] = faceCenter[1] - width / 2;
                            }
                        }

                        translateList.add(translate);
                        // The third center value is published as this face's scale.
                        scaleList.add(faceCenter[2]);

                        float[] uls66 = rawMarks66[i];

                        // Mirrored frames publish the slot's 3D buffer directly. Unmirrored frames
                        // negate every 3D coordinate into a fresh array and flip 66-point x to
                        // width - x before normalizing.
                        if (mirror) {
                            marks3DList.add(marks3DBuffer[i]);
                            marks66List.add(normalizeMarks(i, width, height, uls66));
                        } else {
                            float[] marks3D = marks3DBuffer[i];
                            float[] new3DMarks = new float[66 * 3];
                            for (int k = 0; k < 66; k++) {
                                new3DMarks[k * 3] = -marks3D[k * 3];
                                new3DMarks[k * 3 + 1] = -marks3D[k * 3 + 1];
                                new3DMarks[k * 3 + 2] = -marks3D[k * 3 + 2];
                            }
                            marks3DList.add(new3DMarks);

                            // Example: width 1280 turns x = 100 into 1180. Combined with
                            // normalizeMarks, unmirrored output ends up as (x, height - y).
                            float[] new66Marks = mirroredMarks66;
                            for (int k = 0; k < 66; k++) {
                                new66Marks[k * 2] = width - uls66[k * 2];
                                new66Marks[k * 2 + 1] = uls66[k * 2 + 1];
                            }
                            marks66List.add(normalizeMarks(i, width, height, new66Marks));
                        }
                    }
                }

            }

        }
        // Publishes whenever a face was counted, even if all were filtered out. In that case
        // marks2D, eulerAngles, translates and imageScales become empty arrays, marks66 and
        // marks3D become null, and getImageScale returns its previous buffer.
        if (visibleFaceCount > 0) {
            marks2D = marks2DList.toArray(new float[0][0]);
            eulerAngles = eulerList.toArray(new float[0][0]);

            if (marks66List.size() > 0) {
                marks66 = marks66List.toArray(new float[0][0]);
            } else {
                marks66 = null;
            }

            if (marks3DList.size() > 0) {
                marks3D = marks3DList.toArray(new float[0][0]);
            } else {
                marks3D = null;
            }

            // Boxed scales are kept here and unboxed lazily by getImageScale.
            imageScales = scaleList.toArray(new Float[0]);
            translates = translateList.toArray(new float[0][0]);

            if (detectCallback != null) {
                // The 2D marks and angles are passed twice, once for each pair of parameters.
                detectCallback.onDetect2D(marks2D, eulerAngles, marks2D, eulerAngles);
                detectCallback.onDetect3D(get66Marks(), get3DMarks(), getTranslate(), getImageScale());
            }
        } else {

            // When no face was counted, every published field is cleared and the callback receives
            // all nulls.
            marks2D = null;
            eulerAngles = null;
            marks66 = null;
            marks3D = null;
            imageScales = null;
            translates = null;
            if (detectCallback != null) {
                detectCallback.onDetect2D(null, null, null, null);
                detectCallback.onDetect3D(null, null, null, null);
            }

        }

    }

    /**
     * Returns a per-slot copy of the 66 points flipped to (width - x, height - y). As a side
     * effect, the input array is overwritten with normalized values: x maps to [-1, 1] and y to
     * [-height/width, height/width]. Example: width 1280, height 720, point (320, 180) leaves
     * (-0.5, -0.28125) in marks and (960, 540) in the result.
     */
    private float[] normalizeMarks(int index, float width, float height, float[] marks) {
        if (normalizedBuffer[index] == null || normalizedBuffer[index].length != marks.length) {
            normalizedBuffer[index] = new float[marks.length];
        }
        float[] result = normalizedBuffer[index];
        // The loop covers 132 values regardless of the input length.
        for (int i = 0; i < 66 * 2; i++) {
            marks[i] = i % 2 == 0 ? marks[i] * (2 / width) - 1.0f : marks[i] * (2 / width) - (height / width);
            result[i] = i % 2 == 0 ? (-marks[i] + 1.0f) / (2 / width) : (-marks[i] + (height / width)) / (2 / width);
        }
        return result;
    }

    /**
     * Turns the tracker's layout of 66 x values, then 66 y, then 66 z into interleaved x, y, z
     * triples in the slot's buffer. It returns false and writes nothing for a null input or a slot
     * index of 3 or more.
     */
    private boolean copy3DMarks(float[] landmark3d, int index, boolean mirror) {
        boolean ret = false;
        if (landmark3d != null && index < marks3DBuffer.length) {
            for (int i = 0; i < 66; i++) {
                marks3DBuffer[index][i * 3] = landmark3d[i];
                marks3DBuffer[index][i * 3 + 1] = landmark3d[66 + i];
                marks3DBuffer[index][i * 3 + 2] = landmark3d[132 + i];
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Copies the slot's three rotation values, then swaps and/or negates the first two to match
     * the camera orientation. The third value is never changed, and orientations other than 0, 90,
     * 180 and 270 leave a plain copy.
     */
    private float[] orientMarks2D(float[] euler, int index, int cameraOrientation, boolean mirror) {
        if (orientedBuffer[index] == null || orientedBuffer[index].length != rotationMatrices.length) {
            orientedBuffer[index] = new float[euler.length];
        }
        float[] result = orientedBuffer[index];
        for (int i = 0; i < result.length; i++) {
            result[i] = euler[i];
        }

        // Mirrored, IMAGE_ORIENT 90: 270 keeps the values, 90 negates both, 0 swaps and negates,
        // 180 swaps. Mirrored otherwise: 270 negates, 90 keeps, 0 swaps, 180 swaps and negates.
        if (mirror) {
            if (DetectUtils.IMAGE_ORIENT == 90) {
                if (cameraOrientation == 270) {
                } else if (cameraOrientation == 90) {
                    result[0] = -euler[0];
                    result[1] = -euler[1];
                } else if (cameraOrientation == 0) {
                    result[0] = -euler[1];
                    result[1] = -euler[0];
                } else if (cameraOrientation == 180) {
                    result[0] = euler[1];
                    result[1] = euler[0];
                }
            } else {
                if (cameraOrientation == 270) {
                    result[0] = -euler[0];
                    result[1] = -euler[1];
                } else if (cameraOrientation == 90) {

                } else if (cameraOrientation == 0) {
                    result[0] = euler[1];
                    result[1] = euler[0];
                } else if (cameraOrientation == 180) {
                    result[0] = -euler[1];
                    result[1] = -euler[0];
                }
            }
        } else {
            // Both unmirrored branches apply the same rules: 270 keeps the values, 90 negates
            // both, 0 swaps, and 180 swaps and negates. Example at 0: (a, b, c) becomes (b, a, c).
            if (DetectUtils.IMAGE_ORIENT == 90) {
                if (cameraOrientation == 270) {
                } else if (cameraOrientation == 90) {
                    result[0] = -euler[0];
                    result[1] = -euler[1];
                } else if (cameraOrientation == 0) {
                    result[0] = euler[1];
                    result[1] = euler[0];
                } else if (cameraOrientation == 180) {
                    result[0] = -euler[1];
                    result[1] = -euler[0];
                }
            } else {
                if (cameraOrientation == 270) {
                } else if (cameraOrientation == 90) {
                    result[0] = -euler[0];
                    result[1] = -euler[1];
                } else if (cameraOrientation == 0) {
                    result[0] = euler[1];
                    result[1] = euler[0];
                } else if (cameraOrientation == 180) {
                    result[0] = -euler[1];
                    result[1] = -euler[0];
                }
            }
        }
        return result;
    }

    /**
     * Builds interleaved pairs from marks[i] and marks[i + 106], swapping the two axes. For
     * example, with mirror, IMAGE_ORIENT 90, width 1280 and height 720, marks[5] = 300 and
     * marks[111] = 200 give result[10] = 720 - 200 = 520 and result[11] = 1280 - 300 = 980.
     */
    private float[] toImageMarks(float[] marks, int index, int width, int height, boolean mirror) {
        if (reorderedBuffer[index] == null || reorderedBuffer[index].length != marks.length) {
            reorderedBuffer[index] = new float[marks.length];
        }
        float[] result = reorderedBuffer[index];
        // For an IMAGE_ORIENT other than 90 or 270, nothing is written and the slot buffer keeps
        // its previous frame's values.
        for (int i = 0; i < 106; i++) {
            if (mirror) {
                if (DetectUtils.IMAGE_ORIENT == 90) {
                    result[i * 2] = height - marks[i + 106];
                    result[i * 2 + 1] = width - marks[i];
                } else {
                    if (DetectUtils.IMAGE_ORIENT == 270) {
                        result[i * 2] = marks[i + 106];
                        result[i * 2 + 1] = marks[i];
                    }
                }
            } else {
                for (int index1 = 0; index1 < 106; index1++) {
                    if (DetectUtils.IMAGE_ORIENT == 90) {
                        result[i * 2 + 1] = width - marks[i];
                        result[i * 2] = marks[i + 106];
                    } else {
                        if (DetectUtils.IMAGE_ORIENT == 270) {
                            result[i * 2 + 1] = marks[i];
                            result[i * 2] = height - marks[i + 106];
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Same as stopDetect.
     */
    public void stop() {
        stopDetect();
    }


    /**
     * Reads interleaved 106-point marks: the span between points 96 and 100, and three gaps
     * between points 97, 98, 99 and 103, 102, 101. The mean squared gap divided by the squared
     * span is compared with openPercent squared. Example: span 40 (1600) and gaps of 12 (mean 144)
     * give 0.09, which exceeds 0.25 squared = 0.0625, so the result is open.
     */
    public static boolean isMouthOpen(float[] marks, float openPercent) {
        PointF p12 = new PointF(marks[192], marks[193]);
        PointF p18 = new PointF(marks[200], marks[201]);
        PointF[] topL = new PointF[3];
        topL[0] = new PointF(marks[194], marks[195]);
        topL[1] = new PointF(marks[196], marks[197]);
        topL[2] = new PointF(marks[198], marks[199]);
        PointF[] bottomL = new PointF[3];
        bottomL[0] = new PointF(marks[206], marks[207]);
        bottomL[1] = new PointF(marks[204], marks[205]);
        bottomL[2] = new PointF(marks[202], marks[203]);

        float verticalDistance = 0;
        for (int i = 0; i < 3; ++i) {
            verticalDistance += (Math.pow(bottomL[i].x - topL[i].x, 2) + Math.pow(bottomL[i].y - topL[i].y, 2));
        }

        float horizontalDistance = (float) (Math.pow(p18.x - p12.x, 2) + Math.pow(p18.y - p12.y, 2));
        // A span of zero length cannot be measured and counts as closed.
        if (horizontalDistance < 1.0e-6) {
            return false;
        }
        float r = (verticalDistance / 3) / horizontalDistance;
        if (r > openPercent * openPercent) {
            return true;
        } else return false;
    }

    /**
     * Each eye's ratio is the mean of three squared vertical gaps divided by the squared corner
     * span. Unlike isMouthOpen, the threshold is compared without squaring. Example: span 30 (900)
     * and gaps of 3 (mean 9) give 0.01, which is below 0.02, so the eye is closed.
     */
    public static boolean isEyeClose(float[] marks, float closePercent) {
        PointF p12 = new PointF(marks[104], marks[105]);
        PointF p18 = new PointF(marks[110], marks[111]);
        PointF[] topL = new PointF[3];
        topL[0] = new PointF(marks[106], marks[107]);
        topL[1] = new PointF(marks[144], marks[145]);
        topL[2] = new PointF(marks[108], marks[109]);
        PointF[] bottomL = new PointF[3];
        bottomL[0] = new PointF(marks[114], marks[115]);
        bottomL[1] = new PointF(marks[146], marks[147]);
        bottomL[2] = new PointF(marks[112], marks[113]);

        float verticalDistance = 0;
        for (int i = 0; i < 3; ++i) {
            verticalDistance += (Math.pow(bottomL[i].x - topL[i].x, 2) + Math.pow(bottomL[i].y - topL[i].y, 2));
        }

        float horizontalDistance = (float) (Math.pow(p18.x - p12.x, 2) + Math.pow(p18.y - p12.y, 2));
        boolean isClose = false;
        // A zero span for either eye counts as closed.
        if (horizontalDistance < 1.0e-6) {
            isClose = true;
        } else {
            // The first eye uses points 52 and 55 as corners, with gaps between 53/57, 72/73 and
            // 54/56.
            float r = (verticalDistance / 3) / horizontalDistance;
            if (r < closePercent) {
                isClose = true;
            } else {
                //另一只眼睛
                PointF p12_r = new PointF(marks[116], marks[117]);
                // Checked only when the first eye is open. Corners are points 58 and 61, with gaps
                // between 59/63, 75/76 and 60/62, and either eye closing is enough for true.
                PointF p18_r = new PointF(marks[122], marks[123]);
                PointF[] topL_r = new PointF[3];
                topL_r[0] = new PointF(marks[118], marks[119]);
                topL_r[1] = new PointF(marks[150], marks[151]);
                topL_r[2] = new PointF(marks[120], marks[121]);
                PointF[] bottomL_r = new PointF[3];
                bottomL_r[0] = new PointF(marks[126], marks[127]);
                bottomL_r[1] = new PointF(marks[152], marks[153]);
                bottomL_r[2] = new PointF(marks[124], marks[125]);

                float verticalDistance_r = 0;
                for (int i = 0; i < 3; ++i) {
                    verticalDistance_r += (Math.pow(bottomL_r[i].x - topL_r[i].x, 2) + Math.pow(bottomL_r[i].y - topL_r[i].y, 2));
                }
                float horizontalDistance_r = (float) (Math.pow(p18_r.x - p12_r.x, 2) + Math.pow(p18_r.y - p12_r.y, 2));

                if (horizontalDistance_r < 1.0e-6) {
                    isClose = true;
                } else {
                    float r_r = (verticalDistance_r / 3) / horizontalDistance_r;
                    if (r_r < closePercent) {
                        isClose = true;
                    }
                }
            }
        }

        return isClose;
    }

    /**
     * Shared result buffer. Callers receive this array itself and must copy it before the next
     * call.
     */
    private static float[] revertedMarks = null;
    private static float[] processedMarks = null; //线程不安全

    /**
     * Maps interleaved marks for whole faces back into the other axis order, and when process is
     * true also applies processMarksStatic for the given degree. The face count is the input
     * length divided by 212, so with a length of 424 two faces are mapped and any leftover values
     * are ignored.
     */
    public static float[] revertProcessMarks(float[] thetaMarks, boolean mirror, boolean process, int degree, int width, int height) {
        int numFace = thetaMarks.length / (FACE_COUNT_NUMBER * 2);
        if (revertedMarks == null || revertedMarks.length != numFace * FACE_COUNT_NUMBER * 2) {
            revertedMarks = new float[numFace * FACE_COUNT_NUMBER * 2];
        }

        // Mirrored: IMAGE_ORIENT 90 gives (width - y, height - x). IMAGE_ORIENT 270 gives (y, x),
        // except with process at degree 90, which gives (width - x, y), and at degree 270, which
        // gives (x, height - y). Other IMAGE_ORIENT values leave the buffer as it was.
        if (mirror) {
            if (thetaMarks != null && thetaMarks.length >= numFace * FACE_COUNT_NUMBER * 2) {
                for (int index = 0; index < numFace; index++) {
                    for (int i = 0; i < FACE_COUNT_NUMBER * 2 / 2; i++) {
                        if (DetectUtils.IMAGE_ORIENT == 90) {
                            revertedMarks[index * FACE_COUNT_NUMBER * 2 + i * 2] = width - thetaMarks[index * FACE_COUNT_NUMBER * 2 + i * 2 + 1];
                            revertedMarks[index * FACE_COUNT_NUMBER * 2 + i * 2 + 1] = height - thetaMarks[index * FACE_COUNT_NUMBER * 2 + i * 2];
                        } else if (DetectUtils.IMAGE_ORIENT == 270) {
                            if (process) {
                                if (degree == 90) {
                                    revertedMarks[index * FACE_COUNT_NUMBER * 2 + i * 2] = width - thetaMarks[index * FACE_COUNT_NUMBER * 2 + i * 2];
                                    revertedMarks[index * FACE_COUNT_NUMBER * 2 + i * 2 + 1] = thetaMarks[index * FACE_COUNT_NUMBER * 2 + i * 2 + 1];
                                } else if (degree == 270) {
                                    revertedMarks[index * FACE_COUNT_NUMBER * 2 + i * 2] = thetaMarks[index * FACE_COUNT_NUMBER * 2 + i * 2];
                                    revertedMarks[index * FACE_COUNT_NUMBER * 2 + i * 2 + 1] = height - thetaMarks[index * FACE_COUNT_NUMBER * 2 + i * 2 + 1];
                                } else {
                                    revertedMarks[index * FACE_COUNT_NUMBER * 2 + i * 2] = thetaMarks[index * FACE_COUNT_NUMBER * 2 + i * 2 + 1];
                                    revertedMarks[index * FACE_COUNT_NUMBER * 2 + i * 2 + 1] = thetaMarks[index * FACE_COUNT_NUMBER * 2 + i * 2];
                                }
                            } else {
                                revertedMarks[index * FACE_COUNT_NUMBER * 2 + i * 2] = thetaMarks[index * FACE_COUNT_NUMBER * 2 + i * 2 + 1];
                                revertedMarks[index * FACE_COUNT_NUMBER * 2 + i * 2 + 1] = thetaMarks[index * FACE_COUNT_NUMBER * 2 + i * 2];
                            }
                        }

                    }
                }
            }

        } else {
            // Unmirrored: IMAGE_ORIENT 270 gives (y, height - x), and 90 gives (width - y, x).
            if (thetaMarks != null && thetaMarks.length >= numFace * FACE_COUNT_NUMBER * 2) {
                for (int index = 0; index < numFace; index++) {
                    for (int i = 0; i < FACE_COUNT_NUMBER * 2 / 2; i++) {
                        if (DetectUtils.IMAGE_ORIENT == 270) {
                            revertedMarks[index * FACE_COUNT_NUMBER * 2 + i * 2] = thetaMarks[index * FACE_COUNT_NUMBER * 2 + i * 2 + 1];
                            revertedMarks[index * FACE_COUNT_NUMBER * 2 + i * 2 + 1] = height - thetaMarks[index * FACE_COUNT_NUMBER * 2 + i * 2];
                        } else if (DetectUtils.IMAGE_ORIENT == 90) {
                            revertedMarks[index * FACE_COUNT_NUMBER * 2 + i * 2] = width - thetaMarks[index * FACE_COUNT_NUMBER * 2 + i * 2 + 1];
                            revertedMarks[index * FACE_COUNT_NUMBER * 2 + i * 2 + 1] = thetaMarks[index * FACE_COUNT_NUMBER * 2 + i * 2];
                        }
                    }
                }
            }
        }
        // Mirrored input with IMAGE_ORIENT 270 at degree 90 or 270 already had the degree applied
        // above, so it is returned without a second pass.
        if (process) {
            if (mirror && DetectUtils.IMAGE_ORIENT == 270 && (degree == 90 || degree == 270))
                return revertedMarks;

            // The static field now refers to whatever array processMarksStatic returned.
            revertedMarks = processMarksStatic(revertedMarks, mirror, width, height, degree);
        }

        return revertedMarks;
    }

    /**
     * Rotates or flips every point of every face for the given degree into a shared static buffer.
     * The face count is the input length divided by 212.
     */
    public static float[] processMarksStatic(float[] thetaMarks, boolean mirror, int previewWidth, int bmpHeight, int degree) {
        int numFace = thetaMarks.length / (FACE_COUNT_NUMBER * 2);
        if (processedMarks == null || processedMarks.length != numFace * FACE_COUNT_NUMBER * 2) {
            processedMarks = new float[numFace * FACE_COUNT_NUMBER * 2];
        }

        // A too-short input returns the buffer untouched.
        if (thetaMarks == null || thetaMarks.length < numFace * FACE_COUNT_NUMBER * 2) {
            return processedMarks;
        }

        // Mirrored cases with width pw and height bh: 270 gives (pw - (bh - y), pw - x), 180 gives
        // (pw - x, bh - y), and 90 gives (bh - y, bh - (pw - x)). Any other degree except 0
        // returns the buffer's previous contents.
        if (mirror) {
            if (degree == 270) {
                for (int index = 0; index < numFace; index++) {
                    for (int i = 0; i < FACE_COUNT_NUMBER * 2 / 2; i++) {
                        float x = thetaMarks[index * FACE_COUNT_NUMBER * 2 + i * 2] * 1.0f;
                        float y = thetaMarks[index * FACE_COUNT_NUMBER * 2 + i * 2 + 1] * 1.0f;
                        processedMarks[index * FACE_COUNT_NUMBER * 2 + i * 2] = previewWidth - (bmpHeight - y);
                        processedMarks[index * FACE_COUNT_NUMBER * 2 + i * 2 + 1] = previewWidth - x;
                    }
                }
            } else if (degree == 180) {
                for (int index = 0; index < numFace; index++) {
                    for (int i = 0; i < FACE_COUNT_NUMBER * 2 / 2; i++) {
                        float x = thetaMarks[index * FACE_COUNT_NUMBER * 2 + i * 2] * 1.0f;
                        float y = thetaMarks[index * FACE_COUNT_NUMBER * 2 + i * 2 + 1] * 1.0f;
                        processedMarks[index * FACE_COUNT_NUMBER * 2 + i * 2] = previewWidth - x;
                        processedMarks[index * FACE_COUNT_NUMBER * 2 + i * 2 + 1] = bmpHeight - y;
                    }
                }
            } else if (degree == 90) {
                for (int index = 0; index < numFace; index++) {
                    for (int i = 0; i < FACE_COUNT_NUMBER * 2 / 2; i++) {
                        float x = thetaMarks[index * FACE_COUNT_NUMBER * 2 + i * 2] * 1.0f;
                        float y = thetaMarks[index * FACE_COUNT_NUMBER * 2 + i * 2 + 1] * 1.0f;
                        processedMarks[index * FACE_COUNT_NUMBER * 2 + i * 2] = bmpHeight - y;
                        processedMarks[index * FACE_COUNT_NUMBER * 2 + i * 2 + 1] = bmpHeight - (previewWidth - x);
                    }
                }
            } else if (degree == 0) {
                // At degree 0 the field is replaced by the caller's own array, so the same array
                // is returned, and later calls with the same length write into it.
                processedMarks = thetaMarks;
            }
        } else {
            // Unmirrored cases: 270 gives (pw - (bh - y), bh - x), 90 gives (bh - y, x), and 180
            // gives (pw - x, bh - y). Example at 90 with bh 1280: (100, 200) becomes (1080, 100).
            if (degree == 270) {
                for (int index = 0; index < numFace; index++) {
                    for (int i = 0; i < FACE_COUNT_NUMBER * 2 / 2; i++) {
                        float x = thetaMarks[index * FACE_COUNT_NUMBER * 2 + i * 2] * 1.0f;
                        float y = thetaMarks[index * FACE_COUNT_NUMBER * 2 + i * 2 + 1] * 1.0f;
                        processedMarks[index * FACE_COUNT_NUMBER * 2 + i * 2] = previewWidth - (bmpHeight - y);
                        processedMarks[index * FACE_COUNT_NUMBER * 2 + i * 2 + 1] = bmpHeight - x;
                    }
                }
            } else if (degree == 0) {
                processedMarks = thetaMarks;
            } else if (degree == 90) {
                for (int index = 0; index < numFace; index++) {
                    for (int i = 0; i < FACE_COUNT_NUMBER * 2 / 2; i++) {
                        float x = thetaMarks[index * FACE_COUNT_NUMBER * 2 + i * 2] * 1.0f;
                        float y = thetaMarks[index * FACE_COUNT_NUMBER * 2 + i * 2 + 1] * 1.0f;
                        processedMarks[index * FACE_COUNT_NUMBER * 2 + i * 2] = bmpHeight - y;
                        processedMarks[index * FACE_COUNT_NUMBER * 2 + i * 2 + 1] = x;
                    }
                }
            } else if (degree == 180) {
                for (int index = 0; index < numFace; index++) {
                    for (int i = 0; i < FACE_COUNT_NUMBER * 2 / 2; i++) {
                        float x = thetaMarks[index * FACE_COUNT_NUMBER * 2 + i * 2] * 1.0f;
                        float y = thetaMarks[index * FACE_COUNT_NUMBER * 2 + i * 2 + 1] * 1.0f;
                        processedMarks[index * FACE_COUNT_NUMBER * 2 + i * 2] = previewWidth - x;
                        processedMarks[index * FACE_COUNT_NUMBER * 2 + i * 2 + 1] = bmpHeight - y;
                    }
                }
            }
        }
        return processedMarks;
    }

    /**
     * Copies 66 chosen points out of 106 interleaved points in place. It returns false and writes
     * nothing unless the lengths are exactly 212 and 132. The buffers in processFrame always meet
     * that, so each slot's tracker 66-point output is replaced there.
     */
    public static boolean facePoint106To66(float[] points106, float[] points66) {
        boolean result = false;
        if (points66 != null && points106 != null && points106.length == 106 * 2 && points66.length == 66 * 2) {
            // Entries 0 to 16 take every second point from 0 to 32, entries 17 to 47 take points
            // 33 to 63, entries 48 to 59 take 84 to 95, and entries 60 to 65 take 97, 98, 99, 101,
            // 102 and 103.
            int kIndex106[] = new int[66];

            kIndex106[0] = 0;
            kIndex106[1] = 2;
            kIndex106[2] = 4;
            kIndex106[3] = 6;
            kIndex106[4] = 8;
            kIndex106[5] = 10;
            kIndex106[6] = 12;
            kIndex106[7] = 14;
            kIndex106[8] = 16;
            kIndex106[9] = 18;
            kIndex106[10] = 20;
            kIndex106[11] = 22;
            kIndex106[12] = 24;
            kIndex106[13] = 26;
            kIndex106[14] = 28;
            kIndex106[15] = 30;
            kIndex106[16] = 32;
            kIndex106[17] = 33;
            kIndex106[18] = 34;
            kIndex106[19] = 35;
            kIndex106[20] = 36;
            kIndex106[21] = 37;
            kIndex106[22] = 38;
            kIndex106[23] = 39;
            kIndex106[24] = 40;
            kIndex106[25] = 41;
            kIndex106[26] = 42;
            kIndex106[27] = 43;
            kIndex106[28] = 44;
            kIndex106[29] = 45;
            kIndex106[30] = 46;
            kIndex106[31] = 47;
            kIndex106[32] = 48;
            kIndex106[33] = 49;

            kIndex106[34] = 50;
            kIndex106[35] = 51;
            kIndex106[36] = 52;
            kIndex106[37] = 53;
            kIndex106[38] = 54;
            kIndex106[39] = 55;
            kIndex106[40] = 56;
            kIndex106[41] = 57;
            kIndex106[42] = 58;
            kIndex106[43] = 59;
            kIndex106[44] = 60;
            kIndex106[45] = 61;
            kIndex106[46] = 62;
            kIndex106[47] = 63;

            kIndex106[48] = 84;
            kIndex106[49] = 85;
            kIndex106[50] = 86;
            kIndex106[51] = 87;
            kIndex106[52] = 88;
            kIndex106[53] = 89;
            kIndex106[54] = 90;
            kIndex106[55] = 91;
            kIndex106[56] = 92;
            kIndex106[57] = 93;
            kIndex106[58] = 94;
            kIndex106[59] = 95;

            kIndex106[60] = 97;
            kIndex106[61] = 98;
            kIndex106[62] = 99;
            kIndex106[63] = 101;
            kIndex106[64] = 102;
            kIndex106[65] = 103;

            // Example: entry 17 copies points106[66] and points106[67] into points66[34] and
            // points66[35].
            for (int i = 0; i < 66; i++) {
                points66[i * 2 + 0] = points106[kIndex106[i] * 2 + 0];
                points66[i * 2 + 1] = points106[kIndex106[i] * 2 + 1];
            }
            result = true;
        }


        return result;
    }

}
