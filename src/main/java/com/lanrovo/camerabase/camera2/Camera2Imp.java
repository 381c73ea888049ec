/*
 * Drives an Android camera through the camera2 API. It opens a device on a background thread,
 * builds a capture session with two ImageReader outputs (YUV preview frames and JPEG stills), and
 * issues repeating preview, autofocus and still-capture requests. openCamera starts a
 * CameraOpenThread, which holds mCameraLock, waits on latches for the device and session
 * callbacks, then sends HANDLER_MSG_START_PREVIEW or HANDLER_MSG_OPEN_FAILED to mCameraHandler.
 * startPreview sizes the cropped frame and buffers before submitting the repeating request, and
 * stopPreview and closeCamera undo this, cancelling and joining the open thread first. Camera
 * state, flash, facing and preview ratio are inherited fields shared by the caller thread, the
 * open thread and handler callbacks.
 */
package com.lanrovo.camerabase.camera2;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.lanrovo.camerabase.util.ActivityStateChecker;
import com.lanrovo.camerabase.util.TargetWidthProvider;
import com.lanrovo.camerabase.base.CameraController;
import com.lanrovo.camerabase.options.Audio;
import com.lanrovo.camerabase.options.CameraState;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.Flash;
import com.lanrovo.camerabase.options.Hdr;
import com.lanrovo.camerabase.options.SessionType;
import com.lanrovo.camerabase.options.VideoQuality;
import com.lanrovo.camerabase.options.WhiteBalance;
import com.cydelor.common.utils.Logger;
import com.cydelor.mediabridgelib.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Lock;

/**
 * The camera2 classes used throughout exist only from Lollipop, which is what the annotation
 * declares.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Imp extends CameraController {

    private static final String TAG = Camera2Imp.class.getSimpleName();

    /**
     * Cast to Activity in openCamera, so it must hold an Activity there; it is also the context
     * for the CAMERA permission check.
     */
    private Context mContext;
    private CameraManager mCameraManager;
    /**
     * Cleared at the start of each open and set only after a session is created, and
     * isFlashModeSupport and applyFocusMode read it without a null check, so they need a completed
     * open.
     */
    private CameraCharacteristics mCameraCharacteristics;
    /**
     * Receives YUV_420_888 preview frames (up to 5 images at once); closed and nulled under
     * mPreviewReaderLock in closeCamera.
     */
    private ImageReader mPreviewImageReader;
    /**
     * Receives JPEG stills (up to 3 images at once); closed and nulled under mPictureReaderLock in
     * closeCamera.
     */
    private ImageReader mPictureImageReader;
    /**
     * Set in onConfigured only when the open was not cancelled; used by every preview, focus and
     * capture request.
     */
    private CameraCaptureSession mCaptureSession;

    private CameraDevice mCameraDevice;
    /**
     * Runs device state callbacks, image-available callbacks and the byte-array release posted by
     * closeCamera.
     */
    private Handler mCallbackHandler; //callback handler
    /**
     * Runs session callbacks, capture results, the focus runnables and the two message codes
     * below. onOpened (on mCallbackHandler) blocks until a session callback arrives here, so the
     * two handlers must not share one looper.
     */
    private Handler mCameraHandler;

    //Thread for open camera device asynchronously
    private CameraOpenThread mOpenThread;

    //Camera operate lock
    private Lock mCameraLock;

    /**
     * Serialises startPreview and stopPreview, so a state check and the request that follows it
     * are not split by the other.
     */
    private Object mPreviewLock;
    private Object mPreviewReaderLock;
    private Object mPictureReaderLock;

    /**
     * Sent by the open thread when the device and session are ready and the open was not
     * cancelled.
     */
    private static final int HANDLER_MSG_START_PREVIEW = 1; //开启预览消息
    /**
     * Sent by notifyOpenFailed when the open fails and was not cancelled.
     */
    private static final int HANDLER_MSG_OPEN_FAILED = 2; //摄像头开启失败消息

    //Size comparator
    protected Comparator<Size> mSizeComparator;

    /**
     * A zero width or height makes startPreview return early; the width also drives the
     * picture-size thresholds, and the height-to-width ratio drives the non-picture preview
     * choice.
     */
    private int mViewWidth;
    private int mViewHeight;
    private int mViewSize;

    //Buffer operator
    private com.lanrovo.camerabase.base.Size mFinalSize;
    /**
     * The final width and height are the preview size cropped to mPreviewRatio and rounded down to
     * multiples of 4.
     */
    private int mFinalWidth;
    private int mFinalHeight;
    /**
     * Holds three frames of width*height*3/2 bytes (12 bits per pixel for 4:2:0 YUV), for example
     * 1,382,400 bytes each for 1280x720.
     */
    private byte[][] mPreviewBuffers;

    private long mFocusTimestamp;

    //自动对焦模式
    private Integer mAfMode;

    //支持的对焦模式
    private HashSet<Integer> mSupportedAfModes;

    //自动对焦触发
    private static final int TRIGGER_IDLE = 0;
    /**
     * These trigger values match CONTROL_AF_TRIGGER_IDLE (0), START (1) and CANCEL (2) and are
     * written straight into CONTROL_AF_TRIGGER.
     */
    private static final int TRIGGER_AF = 1;
    private static final int TRIGGER_CANCEL = 2;
    /**
     * Both runnables are removed from mCameraHandler in closeCamera, and autoFocus removes them as
     * well. The timeout task is posted FOCUS_TIMEOUT ms after each focus start.
     */
    private Runnable mAfCancelTask;
    private Runnable mFocusTimeoutTask;

    //自动对焦
    private PointF mFocusPoint;
    /**
     * Set by setFocusArea and used by the next autoFocus, which clears it, so each area applies to
     * one focus run.
     */
    private MeteringRectangle mFocusArea;
    private long mFocusLockTime;
    private long mAfTriggerTime;
    private int mAfTriggerState;
    /**
     * Delay in milliseconds before mFocusTimeoutTask runs after autoFocus.
     */
    private static final long FOCUS_TIMEOUT = 3500; //自动对焦超时时间
    private int mFocusCount;

    //对焦回调
    private CameraCaptureSession.CaptureCallback mAutoFocusCaptureCallback;

    //预览回调
    private CameraCaptureSession.CaptureCallback mPreviewCaptureCallback;

    private ImageReader.OnImageAvailableListener mPreviewImageListener;
    private ImageReader.OnImageAvailableListener mPictureImageListener;

    /**
     * Protected, so instances are created from subclasses or from this package.
     */
    protected Camera2Imp() {

        super(null, null);
    }


    @Override
    public void openCamera(SessionType sessionType) {

        Log.d(TAG, "Call open camera function.");
        if (!ActivityStateChecker.isActivityValid((Activity) mContext)) {
            return;
        }
        //设置拍摄模式
        mSessionType = sessionType;

        //生成开启相机线程
        mOpenThread = new CameraOpenThread();
        mOpenThread.start();

    }

    /**
     * Performs one open attempt. run blocks on openLatch, and createCaptureSession blocks on
     * sessionLatch, so the thread finishes only after both device and session outcomes are known
     * or the open is cancelled.
     */
    private class CameraOpenThread extends Thread {

        private boolean cancelled;

        /**
         * Released once by onOpened, onDisconnected, onError or the missing-permission path.
         */
        private CountDownLatch openLatch = new CountDownLatch(1);
        /**
         * Released by either session callback or by cancelOpen, whichever comes first.
         */
        private CountDownLatch sessionLatch = new CountDownLatch(1);

        private boolean openFailed = false;

        public CameraOpenThread() {

            super();
            setName("CameraOpenThread");
        }

        @Override
        public void run() {

            Log.d(TAG, getName() + "--run into. this=" + hashCode());
            // The lock is held for the whole open, including both latch waits, and the finally
            // block releases it on every return path.
            mCameraLock.lock();
            try {

                // When a device is already open, the open steps are skipped and only the
                // start-preview message is sent.
                if (mCameraDevice == null) {

                    mPreviewStart = false;
                    try {

                        String[] cameraIds = mCameraManager.getCameraIdList();

                        // With a single camera, the facing is taken from that id parsed as an
                        // integer, so the id must be numeric.
                        if (cameraIds.length == 1) {
                            setFacing(Facing.fromValue(Integer.parseInt(cameraIds[0])));
                        }
                        // Cleared so characteristics from a previously opened camera are not used
                        // before this open succeeds.
                        mCameraCharacteristics = null;
                        // mCameraId is set by applyFacing from the facing's value.
                        final String cameraId = String.valueOf(mCameraId);

                        Log.d(TAG, getName() + "--start open camera.");

                        // Without the permission, openCamera is never called and the latch is
                        // released at once, so the await below returns straight into the failure
                        // path.
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                            openFailed = true;
                            openLatch.countDown();
                        } else {
                            mCameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                                @Override
                                public void onOpened(CameraDevice camera) {

                                    Log.d(TAG, getName() + "--Open Camera success,");
                                    openFailed = false;

                                    mCameraDevice = camera;
                                    // The session is created inside the device callback.
                                    // createCaptureSession blocks this mCallbackHandler thread
                                    // until a session callback runs on mCameraHandler or
                                    // cancelOpen releases the latch.
                                    if (!cancelled) {

                                        try {

                                            openFailed = !createCaptureSession();
                                            if (!openFailed) {
                                                // Characteristics are fetched only after a session
                                                // exists; a failed or cancelled session leaves them
                                                // null.
                                                mCameraCharacteristics = mCameraManager.getCameraCharacteristics(cameraId);
                                            }
                                        } catch (CameraAccessException exception) {

                                            exception.printStackTrace();
                                            openFailed = true;
                                        }
                                    } else {

                                        openFailed = true;
                                    }
                                    openLatch.countDown();
                                    Log.d(TAG, getName() + "--Open Camera And create Session done,");
                                }

                                @Override
                                public void onDisconnected(CameraDevice camera) {

                                    Log.e(TAG, getName() + "--Open Camera failed,");
                                    openFailed = true;
                                    // The device is stored even on disconnect so the failure path
                                    // below closes it.
                                    mCameraDevice = camera;
                                    openLatch.countDown();
                                }

                                @Override
                                public void onError(CameraDevice camera, int error) {

                                    Log.e(TAG, getName() + "--Open Camera failed, error code=" + error);
                                    openFailed = true;
                                    mCameraDevice = camera;
                                    openLatch.countDown();
                                }
                            }, mCallbackHandler);
                        }

                        try {

                            // An interrupt is swallowed, and the thread goes on to check
                            // openFailed as if the latch had been released.
                            openLatch.await();
                        } catch (InterruptedException e) {

                        }

                        // On failure the device is closed and nulled. The failure message is sent
                        // only when not cancelled, so a cancel from closeCamera or switchCamera
                        // produces no failure notice.
                        if (openFailed) {

                            if (mCameraDevice != null) {

                                mCameraDevice.close();
                                mCameraDevice = null;
                            }
                            if (!cancelled) {

                                notifyOpenFailed();
                            }
                            return;
                        }
                    } catch (Throwable t) {

                        t.printStackTrace();
                        if (!cancelled) {

                            notifyOpenFailed();
                        }
                        return;
                    }
                }
                if (!cancelled) {

                    mCameraHandler.sendEmptyMessage(HANDLER_MSG_START_PREVIEW);
                }
            }
            finally {
                mCameraLock.unlock();
            }
            Log.d(TAG, getName() + "--run exit. this=" + hashCode());
        }

        /**
         * Builds both reader surfaces (which also fixes the preview size), asks for a session with
         * callbacks on mCameraHandler, and waits on sessionLatch. It returns true only if the open
         * was not cancelled and onConfigured stored a session. If cancelOpen releases the latch
         * early, this returns false, and a later onConfigured sees cancelled and closes the
         * session it gets.
         */
        private boolean createCaptureSession() throws CameraAccessException {

            Log.d(TAG, "start create CameraCaptureSession.");
            List<Surface> surfaces = createSurfaces();

            mCameraDevice.createCaptureSession(
                    surfaces,
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {

                            Log.d(TAG, "create CameraCaptureSession success. canceled=" + cancelled);
                            if (!cancelled) {

                                mCaptureSession = session;
                            } else {

                                // On cancel, the new session and any session already stored are
                                // both closed, so none stays attached to the device.
                                session.close();
                                if (mCaptureSession != null) {

                                    mCaptureSession.close();
                                    mCaptureSession = null;
                                }
                            }
                            sessionLatch.countDown();
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {

                            Log.d(TAG, "create CameraCaptureSession failed.");
                            // The failed session is closed along with any stored one, which leaves
                            // mCaptureSession null and makes createCaptureSession return false.
                            session.close();
                            if (mCaptureSession != null) {

                                mCaptureSession.close();
                                mCaptureSession = null;
                            }
                            sessionLatch.countDown();
                        }
                    },
                    mCameraHandler);

            try {

                sessionLatch.await();
            } catch (InterruptedException exception) {

            }
            // Reading cancelled here, after the wait, covers a cancel that arrived while the
            // session was being configured.
            return !cancelled && mCaptureSession != null;
        }

        /**
         * Clearing mOpenThread stops waitForCameraThread and cancelOpenCamera from targeting this
         * finished attempt.
         */
        private void notifyOpenFailed() {

            mCameraHandler.sendEmptyMessage(HANDLER_MSG_OPEN_FAILED);
            mOpenThread = null;
        }



        /**
         * Sets the flag and releases a pending session wait. openLatch is not released, so a
         * device open in progress still waits for its device callback, and onOpened then skips
         * session creation.
         */
        public void cancelOpen() {

            Log.d(TAG, getName() + "--Cancel Open Camera And create Session,");
            this.cancelled = true;
            if (1 == sessionLatch.getCount()) {

                sessionLatch.countDown();
            }
        }
    }

    /**
     * Preview surface first, picture surface second. choosePictureSize reads mPreviewSize, which
     * is set just before it, so this order is required. The preview width and height written here
     * are later read by calcFinalSize.
     */
    private List<Surface> createSurfaces() throws CameraAccessException {

        List<Surface> surfaces = new ArrayList<>(2);

        //取得输出流配置
        StreamConfigurationMap map = mCameraManager.getCameraCharacteristics(String.valueOf(mCameraId))
                .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        //预览Surface配置
        Size osize = chooseOptimalPreviewSize(Arrays.asList(map.getOutputSizes(ImageFormat.YUV_420_888)));
        mPreviewSize = new com.lanrovo.camerabase.base.Size(osize.getWidth(), osize.getHeight());

        Log.d(TAG, "prepare surfaces. calc preview size (w=" + mPreviewSize.mWidth + ",h=" + mPreviewSize.mHeight + ")");

        mPreviewWidth = mPreviewSize.mWidth;
        mPreviewHeight = mPreviewSize.mHeight;

        // Frame callbacks for both readers run on mCallbackHandler.
        mPreviewImageReader = ImageReader.newInstance(osize.getWidth(), osize.getHeight(), ImageFormat.YUV_420_888, 5);
        mPreviewImageReader.setOnImageAvailableListener(mPreviewImageListener, mCallbackHandler);

        //照片Surface配置
        osize = choosePictureSize(false, Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)));
        Log.d(TAG, "prepare surfaces. calc picture size (w=" + osize.getWidth() + ",h=" + osize.getHeight() + ")");
        mPictureImageReader = ImageReader.newInstance(osize.getWidth(), osize.getHeight(), ImageFormat.JPEG, 3);
        mPictureImageReader.setOnImageAvailableListener(mPictureImageListener, mCallbackHandler);

        //添加Surface
        surfaces.add(mPreviewImageReader.getSurface());
        surfaces.add(mPictureImageReader.getSurface());
        return surfaces;
    }

    private void allocatePreviewBuffers() {

        // Reallocates only when the frame byte count changes, so restarting preview at the same
        // size reuses the arrays. For example, a final size of 640x480 gives three arrays of
        // 460,800 bytes.
        if (mPreviewBuffers == null || mPreviewBuffers[0].length != (mFinalWidth * mFinalHeight * 3 / 2)) {

            android.util.Log.d("startpreview", "try_new buffer");
            mPreviewBuffers = new byte[][] {

                    new byte[mFinalWidth * mFinalHeight * 3 / 2],
                    new byte[mFinalWidth * mFinalHeight * 3 / 2],
                    new byte[mFinalWidth * mFinalHeight * 3 / 2]
            };
        }
    }

    /**
     * Blocks the caller until the open thread ends, including any wait inside a pending device
     * open.
     */
    public void waitForCameraThread() {

        if (mOpenThread != null && mOpenThread.isAlive()) {

            //确保Thread结束
            ThreadUtil.joinThreadSilently(mOpenThread);
        }
    }

    /**
     * Only sets the cancel flag and releases the session wait; the thread itself is joined by
     * waitForCameraThread.
     */
    public void cancelOpenCamera() {

        if (mOpenThread != null && mOpenThread.isAlive()) {

            //停止开启相机线程
            mOpenThread.cancelOpen();
        }
    }


    /**
     * Order matters here. It cancels and joins the open thread so no callback can set the device
     * or session during teardown, clears pending focus work, stops preview, closes the session
     * before the device, closes both readers under their locks, and queues the byte-array release
     * last.
     */
    @Override
    public void closeCamera() {

        Log.d(TAG, "close Camera.");
        cancelOpenCamera();

        waitForCameraThread();
        Log.d(TAG, "waitForCameraThread done.");

        if (mCameraHandler != null) {

            mCameraHandler.removeCallbacks(mAfCancelTask);
            mCameraHandler.removeCallbacks(mFocusTimeoutTask);
            // The timeout task runs at once on the calling thread instead of after its delay,
            // since its posted copy was just removed.
            mFocusTimeoutTask.run();
            mCameraHandler.removeMessages(HANDLER_MSG_START_PREVIEW);
        }

        if (mCameraDevice != null) {

            stopPreview();
            if (mCaptureSession != null) {

                mCaptureSession.close();
            }
            mCaptureSession = null;
            mCameraDevice.close();
            mCameraDevice = null;
        }

        synchronized (mPreviewReaderLock) {

            if (mPreviewImageReader != null) {

                mPreviewImageReader.close();
            }
            mPreviewImageReader = null;
        }

        synchronized (mPictureReaderLock) {

            if (mPictureImageReader != null) {

                mPictureImageReader.close();
            }
            mPictureImageReader = null;
        }

        // Posted to the handler that delivers image callbacks, so image callbacks already queued
        // there run before the arrays are released.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {

                Log.d(TAG, "release bytes. ");
                Camera2Util.releaseByteArrays();
            }
        });
        if (mCameraCallbacks != null) {
            mCameraCallbacks.onCameraClosed();
        }
    }


    /**
     * Runs only from STATE_PREVIEW_STOPPED with an open device and non-zero view size. It crops
     * the size, sizes the buffers, notifies callbacks, then submits the repeating request and
     * moves to STATE_IDLE, so a second call does nothing until stopPreview runs.
     */
    @Override
    public void startPreview() {

        synchronized (mPreviewLock) {

            if (mCameraState != CameraState.STATE_PREVIEW_STOPPED || mCameraDevice == null) {
                return;
            }

            if (mViewWidth == 0 || mViewHeight == 0) {
                return;
            }

            calcFinalSize();


            allocatePreviewBuffers();
            if (mCameraCallbacks != null) {

                mCameraCallbacks.onStartPreview();
            }
            startPreviewRequest();
            mCameraState = CameraState.STATE_IDLE;

        }
        Log.d(TAG, "startPreview done.");
    }


    private void startPreviewRequest() {

        submitPreviewRequest(null);
    }


    /**
     * Builds a fresh TEMPLATE_PREVIEW request each time, which replaces any repeating request on
     * the session. The focus mode is applied only when no focus sequence is running so that
     * sequence is not overridden. The configurator runs after flash so it can override those keys.
     */
    private void submitPreviewRequest(RequestConfigurator configurator) {

        if (mCameraDevice == null) {
            return;
        }
        try {
            Log.d(TAG, "start preview.");
            CaptureRequest.Builder template = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

            //施加对焦控制
            if (!isFocusing()) {
                applyFocusMode(template);
            }

            //施加闪光灯控制
            applyFlash(template);

            //追加自定义请求
            if (configurator != null) {

                configurator.applyTo(template);
            }

            //添加Surface
            template.addTarget(mPreviewImageReader.getSurface());

            //重置自动对焦状态
            resetFocusState();
            // Preview results go to mPreviewCaptureCallback on mCameraHandler, and the request
            // targets only the preview reader.
            mCaptureSession.setRepeatingRequest(template.build(), mPreviewCaptureCallback, mCameraHandler);
        } catch (CameraAccessException e) {

            logException(e);
        }
    }

    /**
     * Clearing mAfMode makes needAutoFocusCall return false until mAfMode is set again.
     */
    private void resetFocusState() {
        mFocusTimestamp = -1;
        mAfMode = null;
        mFocusLockTime = -1;
        mFocusCount = 0;
    }

    /**
     * On the front camera, Flash.ON becomes TORCH when the torch is reported supported. For
     * example, front camera with ON gives FLASH_MODE_TORCH and no AE mode. Nothing is set when the
     * chosen mode is unsupported.
     */
    private void applyFlash(CaptureRequest.Builder template) {

        //闪光灯设置
        Flash flash = mFlash;
        if (mFacing == Facing.FRONT && isFlashModeSupport(Flash.TORCH) && mFlash == Flash.ON) {

            flash = Flash.TORCH;
        }

        if (mCameraDevice != null && flash != null && isFlashModeSupport(flash)) {

            setFlashMode(template, flash);
        }
    }

    /**
     * OFF gives AE on with the flash off; ON gives always-flash AE with a single flash; AUTO sets
     * only the auto-flash AE mode; TORCH sets only the torch flash mode. The key not chosen is set
     * to null.
     */
    private void setFlashMode(CaptureRequest.Builder template, Flash flash) {
        Integer resultFlashMode = null;
        Integer resultAeMode = null;

        if (flash != null) {
            switch (flash) {
                case OFF:
                    resultAeMode = CameraMetadata.CONTROL_AE_MODE_ON;
                    resultFlashMode = CameraMetadata.FLASH_MODE_OFF;
                    break;
                case ON:
                    resultAeMode = CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH;
                    resultFlashMode = CameraMetadata.FLASH_MODE_SINGLE;
                    break;
                case AUTO:
                    resultAeMode = CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH;
                    break;
                case TORCH:
                    resultFlashMode = CameraMetadata.FLASH_MODE_TORCH;
                    break;
                default:
                    Log.w(TAG, "Unable to set API 2 flash mode: " + flash);
            }
        }

        template.set(CaptureRequest.CONTROL_AE_MODE, resultAeMode);
        template.set(CaptureRequest.FLASH_MODE, resultFlashMode);
    }


    /**
     * Returns false unless the unit reports a flash. TORCH is then always true, and the other
     * modes need their matching AE mode in CONTROL_AE_AVAILABLE_MODES.
     */
    @Override
    public boolean isFlashModeSupport(Flash flash) {

        boolean result = false;
        if (flash != null) {
            Boolean flashAvailable = mCameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            if (flashAvailable) {
                int[] aeModes = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
                // binarySearch needs ascending order, so the AE mode array is sorted first.
                Arrays.sort(aeModes);
                switch (flash) {
                    case OFF:
                        result = Arrays.binarySearch(aeModes, CameraMetadata.CONTROL_AE_MODE_ON) >= 0;
                        break;
                    case ON:
                        result = Arrays.binarySearch(aeModes, CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH) >= 0;
                        break;
                    case AUTO:
                        result = Arrays.binarySearch(aeModes, CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH) >= 0;
                        break;
                    case TORCH:
                        result = true;
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Crops the preview size to mPreviewRatio and returns early, keeping the previous final size,
     * when the ratio or size has a zero. For example, 1280x720 at 4:3 gives width 720*4/3=960,
     * which fits, so the result is 960x720. 640x480 at 16:9 gives 853, which is too wide, so width
     * 640 and height 640*9/16=360.
     */
    public void calcFinalSize() {

        if (mPreviewRatio == null || mPreviewRatio.x == 0 || mPreviewRatio.y == 0
                || mPreviewHeight == 0 || mPreviewWidth == 0) {
            return;
        }

        int finalHeight = mPreviewHeight;
        int finalWidth = (int) (mPreviewHeight * 1.0f * mPreviewRatio.x / mPreviewRatio.y);

        if (finalWidth > mPreviewWidth) {
            finalWidth = mPreviewWidth;
            finalHeight = (int) (finalWidth * 1.0f * mPreviewRatio.y / mPreviewRatio.x);
        }

        if (finalHeight > mPreviewHeight) {

            finalHeight = mPreviewHeight;
            finalWidth = mPreviewWidth;
        }

        // Rounds down to a multiple of 4, for example 853 becomes 852, so the buffer math in
        // allocatePreviewBuffers uses whole numbers.
        mFinalHeight = (finalHeight / 4) * 4;
        mFinalWidth = (finalWidth / 4) * 4;
        mFinalSize = new com.lanrovo.camerabase.base.Size(mFinalWidth, mFinalHeight);
        Log.d(TAG, "calcFinalSize. final size (w=" + mFinalSize.mWidth + ",h=" + mFinalSize.mHeight + ")");
    }

    /**
     * Refreshes the supported AF mode set and focus-area support from the characteristics each
     * call. Preference order is continuous video (video sessions only), then continuous picture,
     * then AF off with focus distance 0, which is infinity. If none is listed, the AF mode and
     * mSupportAutoFocus are left as they were.
     */
    private void applyFocusMode(CaptureRequest.Builder template) throws CameraAccessException {

        //当前支持的对焦模式列表
        int[] availableModes = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        mSupportedAfModes.clear();
        for (int availableMode : availableModes) {

            mSupportedAfModes.add(availableMode);
        }

        mSupportFocusArea = mCameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) > 0;

        //针对视频模式，如支持自动视频模式,则设置自动视频模式为对焦模式
        if (mSessionType == SessionType.VIDEO && mSupportedAfModes.contains(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO)) {

            template.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            mSupportAutoFocus = true;
        } else if (mSupportedAfModes.contains(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)) {

            template.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            mSupportAutoFocus = true;
        } else if (mSupportedAfModes.contains(CaptureRequest.CONTROL_AF_MODE_OFF)) {

            template.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
            try {
                template.set(CaptureRequest.LENS_FOCUS_DISTANCE, 0.0f);
            } catch (Exception e) {
                Log.w(TAG, "CaptureRequest.LENS_FOCUS_DISTANCE does not supported.");
            }
            mSupportAutoFocus = false;
        }
    }




    /**
     * Sorts the sizes with mSizeComparator, so "first" and "last" below follow that order. Picture
     * sessions prefer an exact match to mPreviewRatio in either orientation (within 0.001), taking
     * the first whose height is at most targetWidth, or the last match. For example, 1280x960
     * matches 4:3 because 960/1280=0.75 and 1280/960=1.333.
     */
    private Size chooseOptimalPreviewSize(List<Size> oSizes) {

        Size reSize = null;
        List<Size> tmpReSizes = new ArrayList<>();
        int  targetWidth = TargetWidthProvider.getInstance().getTargetWidth(mSessionType, mSmoothPreview);
        Log.d(TAG, "targetWidth = " + targetWidth + ",mPreviewRatio =" + mPreviewRatio.x + ", " + mPreviewRatio.y + ", mSessionType = " + mSessionType);
        // mPreviewRatio is used without a null check, so setPreviewRatio must have run before a
        // session is created.
        double targetRatio = mPreviewRatio.x * 1.0 / mPreviewRatio.y;
        android.graphics.Point previewRatio = null;

        Collections.sort(oSizes, mSizeComparator);
        if (mSessionType == SessionType.PICTURE) {
            for (Size size : oSizes) {
                double ratio = (double) size.getWidth() / size.getHeight();
                double reverseRatio = (double) size.getHeight() / size.getWidth();
                if (Math.abs(ratio - targetRatio) > 0.001 && Math.abs(reverseRatio - targetRatio) > 0.001) {
                    continue;
                }
                Log.d(TAG, "接近可取分辨率 supportedPreviewSizes -width=" + size.getWidth() + "--height=" + size.getHeight());
                tmpReSizes.add(size);
            }
            if (!tmpReSizes.isEmpty()) {
                for (Size size : tmpReSizes) {
                    if (size.getHeight() <= targetWidth) {
                        reSize = size;
                        break;
                    }
                }
                if(reSize == null){//如果没有满足要求的，就取最后一个
                    reSize = tmpReSizes.get(tmpReSizes.size() - 1);
                }
            } else {
                //除了3:4/4:3
                for (Size size : oSizes) {
                    if (size.getHeight() >= (targetWidth / 2) && size.getHeight() <= targetWidth) {
                        tmpReSizes.add(size);
                    }
                }
                float ratio = 1.0F * mPreviewRatio.x / mPreviewRatio.y;
                for (Size size : tmpReSizes) {
                    if (reSize == null) {
                        //拍照不裁剪
                        reSize = size;
                    } else {
                        float choseRatio = (reSize.getWidth() * 1.0F) / reSize.getHeight();
                        choseRatio = Math.abs(choseRatio - ratio);
                        float curRatio = (size.getWidth() * 1.0F) / size.getHeight();
                        curRatio = Math.abs(curRatio - ratio);
                        reSize = curRatio < choseRatio ? size : reSize;
                    }

                }
                if (reSize == null) {
                    if (!tmpReSizes.isEmpty()) {
                        reSize = tmpReSizes.get(0);
                    } else if (!oSizes.isEmpty()) {
                        reSize = oSizes.get(oSizes.size() / 2);
                    }
                }

            }
        } else {
            // For other sessions, a square ratio or a targetWidth under 720 forces 4:3. The first
            // size is taken, then each later size with height at least targetWidth and
            // width/height at least the ratio replaces it, so the last qualifying size in sorted
            // order wins.
            float ratio = (float) (1.0 * mViewHeight / mViewWidth);//高/宽
            //小于720时按4:3
            previewRatio = new android.graphics.Point(mPreviewRatio.x, mPreviewRatio.y);
            if (previewRatio.x == previewRatio.y || targetWidth < 720) {
                previewRatio.x = 4;
                previewRatio.y = 3;
            }
            for (Size size : oSizes) {
                if (reSize == null) {
                    //拍照不裁剪
                    reSize = size;
                } else {
                    if (size.getHeight() >= targetWidth
                            && 1.0f * size.getWidth() / size.getHeight() >= (1.0f * previewRatio.x / previewRatio.y)) {
                        reSize = size;
                    }
                }
                Logger.log(TAG, "supportedPreviewSizes -width=" + size.getWidth() + "--height=" + size.getHeight());
            }

            // A pick taller than 1.5 times targetWidth, for example over 1080 when targetWidth is
            // 720, triggers a second pass. That pass keeps the last size with width at least
            // targetWidth and height/width at least y/x.
            if (null != reSize && reSize.getHeight() > targetWidth * 1.5) {
                for (Size size : oSizes) {
                    if (size.getWidth() >= targetWidth) {
                        if (1.0f * size.getHeight() / size.getWidth() >= (1.0f * previewRatio.y / previewRatio.x)) {
                            reSize = size;
                        }
                    }
                    Logger.log(TAG, "supportedPreviewSizes -width=" + size.getWidth() + "--height=" + size.getHeight());
                }
            }

            // reSize can still be null here only when oSizes is empty, since the first loop always
            // takes the first size.
            if (reSize == null) {
                for (Size size : oSizes) {
                    if (reSize == null) {
                        reSize = size;
                    } else {
                        if (size.getHeight() >= targetWidth && size.getWidth() >= ratio * size.getHeight()) {
                            reSize = size;
                        }
                    }
                }
            }

            if (reSize == null) {
                reSize = oSizes.get(oSizes.size() / 2);
            }
        }
        return reSize;
    }

    /**
     * Keeps JPEG sizes matching the preview aspect ratio in either orientation, or 4:3 sizes if
     * none match, and sorts them by width descending. It then walks from the smallest and returns
     * the first width at or above a target set by mViewWidth. For photos: 1080 up to 480, 1280 up
     * to 640, 1600 above. For video: 640 up to 480, else 1024. For example, with a view width of
     * 720 and widths 4000/1920/1600/1280, it picks 1600.
     */
    private Size choosePictureSize(boolean isVideoProcess, List<Size> pictureSizes) {
        final int standSize = 480;
        final int standSize2 = 640;
        final int upSize = 1080;
        final int upSize2 = 1280;
        final int upSize3 = 1600;
        final int upSize4 = 1024;

        Size chooseSize = null;
        int factSize = mViewWidth;
        boolean endless = false;

        if ((mViewWidth > 720 && mViewSize < 720)) {
            endless = true;
        }

        // mPreviewSize must already be set, which createSurfaces does just before calling this.
        double targetRatio = mPreviewSize.mWidth * 1.0 / mPreviewSize.mHeight;
        if (null != pictureSizes) {
            List<Size> takePicPreList = new ArrayList<>();
            for (Size size : pictureSizes) {
                Log.d(TAG, "pic size list: " + size.getWidth() + ", " + size.getHeight());
                double ratio = (double) size.getWidth() / size.getHeight();
                double reverseRatio = (double) size.getHeight() / size.getWidth();
                if (Math.abs(ratio - targetRatio) > 0.001 && Math.abs(reverseRatio - targetRatio) > 0.001) {
                    continue;
                }
                if (isVideoProcess) {
                    takePicPreList.add(size);
                    continue;
                }
                takePicPreList.add(size);
            }
            if (takePicPreList.isEmpty()) {
                for (Size size : pictureSizes) {
                    double ratio = (double) size.getWidth() / size.getHeight();
                    double reverseRatio = (double) size.getHeight() / size.getWidth();
                    if (Math.abs(ratio - 4.0 / 3.0) > 0.001 && Math.abs(reverseRatio - 4.0 / 3.0) > 0.001) {
                        continue;
                    }
                    if (isVideoProcess) {
                        takePicPreList.add(size);
                        continue;
                    }
                    takePicPreList.add(size);
                }
            }
            Collections.sort(takePicPreList, new Comparator<Size>() {
                @Override
                public int compare(Size o1, Size o2) {
                    return o2.getWidth() - o1.getWidth();
                }
            });
            if (isVideoProcess) {
                int videotarget = factSize <= standSize ? standSize2 : upSize4;
                for (int i = takePicPreList.size() - 1; i >= 0; i--) {
                    chooseSize = takePicPreList.get(i);
                    if (chooseSize.getWidth() >= videotarget) {
                        return chooseSize;
                    }
                }
            } else {
                int downTarget = factSize <= standSize ? upSize : (factSize > standSize && factSize <= standSize2 ? upSize2 : upSize3);
                for (int i = takePicPreList.size() - 1; i >= 0; i--) {
                    chooseSize = takePicPreList.get(i);
                    if (chooseSize.getWidth() >= downTarget) {
                        return chooseSize;
                    }
                }
            }

            // When no size reaches the target, the widest filtered size is used, or the first raw
            // size if filtering left nothing.
            if (takePicPreList.size() > 0) {
                chooseSize = takePicPreList.get(0);
            } else {
                chooseSize = pictureSizes.get(0);
            }
        }

        return chooseSize;
    }

    /**
     * Only stores the type. Focus mode picks it up at the next preview request, but preview and
     * picture sizes change only when a new session is created.
     */
    @Override
    public void setSessionType(SessionType sessionType) {

        //设置相机会话
        if (mSessionType != sessionType) {

            mSessionType = sessionType;
        }
    }

    /**
     * Cancels any focus sequence first, then stops the repeating request. The state becomes
     * PREVIEW_STOPPED only with an open device, which is what startPreview needs before it will
     * run again. The flag reset and callback happen either way.
     */
    @Override
    public void stopPreview() {

        synchronized (mPreviewLock) {

            if (mCameraDevice != null) {

                //停止自动对焦
                cancleAutoFocus();
                try {

                    Log.d(TAG, "stop preview.");
                    if (mCaptureSession != null) {

                        mCaptureSession.stopRepeating();
                    }
                } catch (CameraAccessException | IllegalStateException e) {

                    logException(e);
                }
                mCameraState = CameraState.STATE_PREVIEW_STOPPED;
            }
            mPreviewStart = false;

            if (mCameraCallbacks != null) {

                mCameraCallbacks.onPreviewStopped();
            }
        }
    }

    /**
     * 切换摄像头
     */
    @Override
    public void switchCamera() {

        // Does nothing with fewer than two cameras, or when the id list cannot be read. Otherwise
        // it closes the current camera, which joins any pending open, flips the facing and starts
        // a new open thread directly, without openCamera's activity check.
        if (getCameraCount() >= 2) {
            mIsSwitching = true;
            if(mCameraDevice != null || (mOpenThread != null && mOpenThread.isAlive())) {
                closeCamera();
                mCameraDevice = null;
            }
            //设置正反面
            setFacing((mFacing == Facing.BACK ? Facing.FRONT : Facing.BACK));
            mOpenThread = new CameraOpenThread();
            mOpenThread.start();
            if (mCameraCallbacks != null) {
                // The switch callback fires as soon as the open thread starts, before the new
                // camera has opened.
                mCameraCallbacks.onCameraSwitched(mFacing.value());
            }
        }
    }

    /**
     * Returns 0 when the id list cannot be read.
     */
    private int getCameraCount() {
        int cameraCount = 0;
        try {
            cameraCount = mCameraManager.getCameraIdList().length;
        } catch (CameraAccessException e) {
            logException(e);
        }
        return cameraCount;
    }

    @Override
    public void reStartCamera() {
        // closeCamera blocks until any open in progress ends, so the new open starts from a closed
        // device with the same session type.
        closeCamera();
        openCamera(mSessionType);
    }

    @Override
    public boolean isSwitchingCamera() {
        // True while an open thread is alive or while mIsSwitching is set.
        return (mOpenThread != null && mOpenThread.isAlive()) || mIsSwitching;
    }

    /**
     * With fewer than two camera ids, the argument is ignored and facing is taken from the single
     * id. Otherwise facing changes only when it differs. Neither path reopens the camera; the new
     * id is used by the next open.
     */
    @Override
    public void setFacing(Facing facing) {
        try {
            String[] cameraIds = mCameraManager.getCameraIdList();
            //判断是否有两个镜头，切换镜头
            if (cameraIds.length < 2) {
                mFacing = Facing.fromValue(Integer.parseInt(cameraIds[0]));
                applyFacing(mFacing);
            } else {
                if (mFacing != facing) {
                    if (applyFacing(facing)) {
                        mFacing = facing;
                    }
                }
            }
        } catch (CameraAccessException exception) {
            logException(exception);
        }
    }

    /**
     * Uses the facing's value as the camera id string, so facing values must match the device's
     * camera ids. It records that camera's sensor orientation and id, and either returns true or
     * throws.
     */
    private boolean applyFacing(Facing facing) throws CameraAccessException {
        CameraCharacteristics characteristics =
                mCameraManager.getCameraCharacteristics(String.valueOf(facing.value()));
        mCameraOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        mCameraId = facing.value();
        return true;
    }

    @Override
    public void setZoom(float newZoom, PointF[] newPointFs, boolean fromUser) {

    }

    @Override
    public void setExposureCorrection(float newEV, float[] newValues, PointF[] newPointsF, boolean fromUser) {

    }

    /**
     * Resubmits the preview request so the new flash mode applies to the running preview. This
     * also resets focus state, and nothing is sent if no device is open.
     */
    @Override
    public void setFlash(Flash flash) {
        if (mFlash != flash) {
            mFlash = flash;
            startPreviewRequest();
        }
    }

    @Override
    public void setWhiteBalance(WhiteBalance whiteBalance) {

    }

    @Override
    public void setHdr(Hdr hdr) {

    }

    @Override
    public void setAudio(Audio audio) {

    }

    @Override
    public void setVideoQuality(VideoQuality videoQuality) {

    }

    /**
     * Clamps negative edges to 0 and stores the rectangle with weight 1 (weights run 0 to 1000).
     * For example, Rect(-20, 30, 80, 130) becomes (0, 30, 80, 130). It is ignored when no device
     * is open.
     */
    @Override
    public void setFocusArea(Rect focusArea) {
        Log.d(TAG, "setFocusArea. rect=" + focusArea
                + ", mCameraDevice=" + mCameraDevice
                + ", mFocusAreas=" + mFocusArea);

        //如果相机已经开启状态可以设置对焦区域
        if (mCameraDevice != null) {
            int left = focusArea.left < 0 ? 0 : focusArea.left;
            int top = focusArea.top < 0 ? 0 : focusArea.top;
            int right = focusArea.right < 0 ? 0 : focusArea.right;
            int bottom = focusArea.bottom < 0 ? 0 : focusArea.bottom;
            mFocusArea = new MeteringRectangle(new Rect(left, top, right, bottom), 1);
        }
    }

    @Override
    public void startRecordVideo(File videoFile) {

    }

    @Override
    public void endRecordVideo() {
    }

    /**
     * Sends one still request to the JPEG reader using the current orientation and flash settings.
     * No capture callback is attached, so the result arrives only through the picture reader's
     * listener, and the repeating preview keeps running.
     */
    @Override
    public void capturePicture() {

        Log.d(TAG, "capture picture.");
        if (mCameraDevice != null) {

            try {

                //拍照请求
                CaptureRequest.Builder template = mCameraDevice.createCaptureRequest(
                        CameraDevice.TEMPLATE_STILL_CAPTURE);

                //配置拍照方向
                template.set(CaptureRequest.JPEG_ORIENTATION, mPictureOrientation);

                //施加闪光灯控制
                applyFlash(template);

                //设置控制模式为自动
                template.set(CaptureRequest.CONTROL_CAPTURE_INTENT, CaptureRequest.CONTROL_CAPTURE_INTENT_STILL_CAPTURE);
                template.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);

                //设置拍照输出
                template.addTarget(mPictureImageReader.getSurface());
                //捕获请求
                mCaptureSession.capture(template.build(), null, mCameraHandler);
                mCameraState = CameraState.STATE_SNAPSHOT_IN_PROGRESS;
            } catch (CameraAccessException e) {
                logException(e);
            }
        }
    }

    /**
     * Works only when autofocus is supported. It records the touch point and notifies callbacks
     * before starting the focus sequence.
     */
    @Override
    public void manualFocus(float x, float y) {
        // 支持自动对焦时才可以手动触屏对焦
        if (isSupportAutoFoucs()) {
            mFocusPoint = new PointF(x, y);

            mCameraCallbacks.onManualFocus(mFocusPoint);
            autoFocus();
        }
    }

    /**
     * Runs a four-step sequence on one builder: repeating idle, a single cancel, repeating idle
     * with the focus callback, and a single start. Every request built from the builder carries
     * the same focus region and flash keys. A timeout then bounds how long the state stays
     * FOCUSING.
     */
    @Override
    public void autoFocus() {
        Log.d(TAG, "Auto focus start");
        if (mCameraDevice != null && isSupportAutoFoucs()) {

            mCameraHandler.removeCallbacks(mAfCancelTask);
            mCameraState = CameraState.STATE_FOCUSING;
            resetAfState();

            try {

                //获取请求模板
                CaptureRequest.Builder template = mCameraDevice.createCaptureRequest(
                        CameraDevice.TEMPLATE_PREVIEW);

                //施加闪光灯状态
                applyFlash(template);

                //添加对焦Surface
                template.addTarget(mPreviewImageReader.getSurface());

                //设置对焦区域,并重置对焦区域
                if (mFocusArea != null) {

                    Log.d(TAG, "autoFocus. focus area=" + mFocusArea.getRect());
                    template.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[] {mFocusArea});
                    // The builder keeps the region for the later requests in this sequence;
                    // clearing the field only stops it being reused by the next autoFocus.
                    mFocusArea = null;
                }

                //1.通过设置 Trigger 为 Idle , Mode 为 Auto，设置Camera成为自动可触发的，并且还能进行自动对焦
                applyAfIdleTrigger(template);
                mCaptureSession.setRepeatingRequest(template.build(), null, mCameraHandler);

                //2.设置Trigger为 Cancel 取消，设置Mode成为自动，这样就可以执行AF的去激活
                applyAfCancelTrigger(template);
                mCaptureSession.captureBurst(
                        Arrays.asList(template.build()),
                        null,
                        mCameraHandler);

                //防止Mode留存，重置回默认Capture
                applyAfIdleTrigger(template);
                // This repeating request carries the focus callback, so AF state changes after the
                // cancel reach mAutoFocusCaptureCallback.
                mCaptureSession.setRepeatingRequest(template.build(), mAutoFocusCaptureCallback, mCameraHandler);

                //3.设置Trigger为Start 开始模式，并设置Mode成为自动，设置后执行AF
                applyAfStartTrigger(template);
                mCaptureSession.captureBurst(
                        Arrays.asList(template.build()),
                        mAutoFocusCaptureCallback,
                        mCameraHandler);

                mCameraHandler.removeCallbacks(mFocusTimeoutTask);
                mCameraHandler.postDelayed(mFocusTimeoutTask, FOCUS_TIMEOUT);
            } catch (CameraAccessException e) {
                logException(e);
            }
        }
    }

    /**
     * The three trigger helpers differ only in the CONTROL_AF_TRIGGER value; all set auto control
     * and auto AF modes.
     */
    private void applyAfIdleTrigger(CaptureRequest.Builder template) {
        template.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        template.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        template.set(CaptureRequest.CONTROL_AF_TRIGGER, TRIGGER_IDLE);
    }

    private void applyAfCancelTrigger(CaptureRequest.Builder template) {
        template.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        template.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        template.set(CaptureRequest.CONTROL_AF_TRIGGER, TRIGGER_CANCEL);
    }

    private void applyAfStartTrigger(CaptureRequest.Builder template) {
        template.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        template.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        template.set(CaptureRequest.CONTROL_AF_TRIGGER, TRIGGER_AF);
    }

    private void logException(Exception e) {

        e.printStackTrace();
    }

    private void resetAfState() {
        mAfTriggerTime = -1;
        mAfTriggerState = -1;
    }

    /**
     * Both states count as focusing, so a capture waiting on focus also blocks applyFocusMode and
     * allows cancellation.
     */
    private boolean isFocusing() {
        return mCameraState == CameraState.STATE_FOCUSING || mCameraState == CameraState.STATE_CAPTURE_AFTER_FOCUSED;
    }

    /**
     * Returns unless focusing. mCameraState is not changed here, so submitPreviewRequest still
     * sees a focus in progress, skips applyFocusMode, and the configurator's auto AF mode with a
     * cancel trigger stands.
     */
    @Override
    public void cancleAutoFocus() {
        if (!isFocusing()) {
            Log.d(TAG, "cancel auto focus, camera now is in " + mCameraState + " state. ");
            return;
        }
        resetAfState();
        //重置AF状态为CLOSED状态
        RequestConfigurator configurator = new RequestConfigurator() {
            @Override
            public void applyTo(CaptureRequest.Builder template) {
                //设置AF模式为自动
                template.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                //模式Cancel
                template.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            }
        };
        submitPreviewRequest(configurator);
    }

    @Override
    public void onBufferAvailable(byte[] frameData) {

    }

    /**
     * Returns false for one named device model and whenever mAfMode is null, which every
     * resetFocusState causes. Otherwise it returns false only for EDOF or AF off.
     */
    @Override
    public boolean needAutoFocusCall() {

        boolean result = false;

        if (!Build.MODEL.equalsIgnoreCase("GT-N7100") && mAfMode != null) {

            Log.d(TAG, "focus mode real time=" + mAfMode);
            result = mAfMode != CaptureRequest.CONTROL_AF_MODE_EDOF
                    && mAfMode != CameraMetadata.CONTROL_AF_MODE_OFF;
        }
        return result;
    }

    /**
     * Returns false without an open device and characteristics, and treats a missing flag as no
     * flash.
     */
    @Override
    public boolean isFlashSupport() {

        boolean flashAvailable = false;

        if (mCameraDevice != null && mCameraCharacteristics != null) {

            Boolean flashAvailableFlag = mCameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            flashAvailable = flashAvailableFlag == null ? false : flashAvailableFlag.booleanValue();
        }
        return flashAvailable;
    }

    @Override
    public void setPlaySounds(boolean playSounds) {

    }

    /**
     * Overwrites the state directly, which affects the startPreview gate and isFocusing.
     */
    @Override
    public void setCameraState(CameraState cameraState) {
        mCameraState = cameraState;
    }

    /**
     * A null ratio is ignored and the previous ratio is kept.
     */
    @Override
    public void setPreviewRatio(android.graphics.Point ratio) {

        if (ratio != null) {

            mPreviewRatio = ratio;
        }
    }

    /**
     * Applied by submitPreviewRequest after the focus and flash keys and before the preview target
     * is added.
     */
    private interface RequestConfigurator {
        void applyTo(CaptureRequest.Builder requestBuilder);
    }
}
