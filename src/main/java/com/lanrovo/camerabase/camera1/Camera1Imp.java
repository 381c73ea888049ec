/*
 * Drives an Android camera through the legacy android.hardware.Camera API, using a CameraDevice
 * obtained from CameraManager2. openCamera starts a background CameraOpenThread that chooses the
 * preview size, picture size, focus mode and display orientation, applies them, and then publishes
 * the camera. On success the thread posts message 2 to a main-looper handler, which calls
 * startPreview. onPreviewFrame crops each frame to the viewport computed by calcViewPort, passes
 * it to mFrameCallback, and re-arms frame delivery. cameraLock serialises opening with restarts,
 * and stateLock keeps preview start, stop and the first-frame check consistent.
 */
package com.lanrovo.camerabase.camera1;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.lanrovo.camerabase.base.CameraController;
import com.lanrovo.camerabase.base.Size;
import com.lanrovo.camerabase.callback.CameraCallbacks;
import com.lanrovo.camerabase.callback.GLSurfaceViewListener;
import com.lanrovo.camerabase.options.Audio;
import com.lanrovo.camerabase.options.CameraState;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.Flash;
import com.lanrovo.camerabase.options.Hdr;
import com.lanrovo.camerabase.options.SessionType;
import com.lanrovo.camerabase.options.VideoQuality;
import com.lanrovo.camerabase.options.WhiteBalance;
import com.lanrovo.camerabase.util.ActivityStateChecker;
import com.lanrovo.camerabase.util.CameraDevice;
import com.lanrovo.camerabase.util.PictureSizeChecker;
import com.lanrovo.camerabase.util.TargetWidthProvider;
import com.cydelor.bzmedia.TextureUtil;
import com.cydelor.common.utils.Logger;
import com.cydelor.mediabridgelib.util.ScreenSizeUtil;
import com.cydelor.mediabridgelib.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements the three Camera callbacks itself, so one instance is registered for autofocus
 * results, JPEG pictures and preview frames.
 */
public class Camera1Imp extends CameraController implements Camera.AutoFocusCallback, Camera.PictureCallback, Camera.PreviewCallback {
    private static final String TAG = Camera1Imp.class.getSimpleName();
    /**
     * Assigned only by the opening thread once configuration has succeeded, and set to null in
     * releaseCamera; most operations do nothing while it is null.
     */
    private volatile CameraDevice camera = null;
    /**
     * Non-null while an open is in progress; openCamera will not start a second thread meanwhile,
     * and both the thread's finally block and the handler set it back to null.
     */
    private volatile CameraOpenThread openThread = null;
    private Context context;
    private SurfaceHolder surfaceHolder = null;
    /**
     * Held by CameraOpenThread for its whole run and by reStartCamera around openCamera, so a
     * restart blocks while an opening thread holds it.
     */
    private Lock cameraLock = new ReentrantLock();
    /**
     * Set in startPreview on the brand-check path; each frame then re-registers a one-shot
     * callback instead of queueing a buffer.
     */
    private boolean usePreviewCallback = false;
    private final int focusDelayMs = 3000;
    /**
     * Fixed at construction; on the buffer path it makes onPreviewFrame queue the next array of
     * previewBuffers in turn instead of handing back the array just filled.
     */
    private boolean useBufferCallback = false;
    /**
     * Three arrays of previewWidth*previewHeight*3/2 bytes each, the size of a 12-bit-per-pixel
     * YUV 4:2:0 frame.
     */
    byte[][] previewBuffers = null;
    /**
     * Three arrays sized for the viewport rather than the preview; onPreviewFrame writes
     * center-cropped frames into them in rotation.
     */
    byte[][] cropBuffers = null;
    /**
     * One counter shared by the preview and crop rotations, advanced once per frame; each user
     * takes it modulo its own array length, so with three arrays it cycles 0, 1, 2.
     */
    int bufferIndex = 0;
    /**
     * Until calcViewPort first runs these keep the 1280x720 defaults; calcViewPort rounds them
     * down to multiples of 4, and onPreviewFrame crops only when they differ from the preview
     * size.
     */
    private int viewPortWidth = 1280;//当前大图的宽度，根据预览宽高比计算得到
    private int viewPortHeight = 720; //当前大图的高度，根据预览宽高比计算得到

    private int screenWidth;//屏幕宽度
    private int screenHeight;//屏幕高度
    /**
     * Guards the body of startPreview, stopPreview and the first-frame check in onPreviewFrame, so
     * cameraReady, mPreviewStart and mCameraState change together.
     */
    private Object stateLock = new Object();

    /**
     * True once startPreview has started the current camera, and startPreview returns early while
     * it is set; stopPreview and takePictureNow clear it.
     */
    private volatile boolean cameraReady = false;

    private Size viewPortSize;

    /**
     * Reused one-element list; setFocusArea overwrites the rect of its single area, which has
     * weight 1, on every call.
     */
    List<Camera.Area> focusAreas = null;
    private int pictureTargetHeight;

    /**
     * context must be an Activity, because openCamera casts it for the liveness check; the screen
     * size is read once here and later drives the choice of preview and picture sizes.
     */
    public Camera1Imp(Context context, CameraCallbacks cameraCallbacks, GLSurfaceViewListener onGLSurfaceViewListener, boolean useBufferCallback, int pictureTargetHeight) {
        super(cameraCallbacks, onGLSurfaceViewListener);
        this.context = context;
        this.useBufferCallback = useBufferCallback;
        initScreenInfo();
        this.pictureTargetHeight = pictureTargetHeight;
    }

    /**
     * A zero width or height stored here makes startPreview return without starting the preview.
     */
    private void initScreenInfo() {
        ScreenSizeUtil.initScreenSize(this.context);
        this.screenWidth = ScreenSizeUtil.getScreenWidth();
        this.screenHeight = ScreenSizeUtil.getScreenHeight();
        Log.d(TAG, "mScreenWidth =" + screenWidth + ", mScreenHeight =" + screenHeight);
    }

    @Override
    public void openCamera(SessionType sessionType) {
        if (!ActivityStateChecker.isActivityAlive((Activity) context)) {
            return;
        }
        // Blocks a second concurrent open and the reopening of a camera that is already open;
        // reStartCamera clears both fields before calling this.
        if (openThread != null || camera != null) {
            return;
        }
        Log.d(TAG, "openCamera 1");
        this.mSessionType = sessionType;

        openThread = new CameraOpenThread();
        openThread.start();
    }

    @Override
    public void closeCamera() {
        waitForOpenThread();
        releaseCamera();
        if (mCameraCallbacks != null) {
            mCameraCallbacks.onCameraClosed();
        }
    }

    /**
     * 等待相机打开线程结束
     */
    public void waitForOpenThread() {
        if (null != openThread && openThread.isAlive()) {
            ThreadUtil.joinThreadSilently(openThread);
        }
    }

    /**
     * May be called before or after the camera exists; startPreview sets the display again from
     * the stored holder and returns early while the holder is null.
     */
    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        if (null != camera) {
            camera.setPreviewDisplay(this.surfaceHolder);
        }
    }

    @Override
    public void startPreview() {
        // All preview start work runs on the main looper; when called from the handler's message
        // 2, this posted runnable runs after that message has been handled.
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (stateLock) {
                    // cameraReady blocks a second start for the same camera; an early return for a
                    // missing surface or camera leaves it false, so a later call can still
                    // succeed.
                    if (surfaceHolder == null || camera == null || cameraReady) {
                        return;
                    }
                    if (screenWidth == 0 || screenHeight == 0)
                        return;
                    Log.d(TAG, "startPreview 111");
                    Parameters parameters = camera.getParameters();
                    if (parameters == null) {
                        return;
                    }
                    camera.setPreviewDisplay(surfaceHolder);
                    // Cancels any focus run left over from earlier, and only for the two focus
                    // modes that use autofocus.
                    if ((Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(parameters.getFocusMode())) || (Camera.Parameters.FOCUS_MODE_AUTO.equals(parameters.getFocusMode()))) {
                        camera.cancelAutoFocus();
                    }
                    // Must run before the callbacks are set up, because it sizes cropBuffers for
                    // the viewport that onPreviewFrame crops into.
                    calcViewPort();
                    applyFlashMode(parameters, mFlash);
                    // On devices whose brand matches, frames come through one-shot callbacks;
                    // elsewhere they come through the buffer queue, which drops frames unless at
                    // least one buffer is queued.
                    if (isHuaweiDevice()) {
                        usePreviewCallback = true;
                        camera.setOneShotPreviewCallback(Camera1Imp.this);
                    } else {
                        usePreviewCallback = false;
                        allocatePreviewBuffers();
                        camera.setPreviewCallbackWithBuffer(Camera1Imp.this);
                    }
                    // Listeners hear this before the preview starts; onPreviewStarted is reported
                    // later, from the first frame in onPreviewFrame.
                    if (mCameraCallbacks != null) {
                        mCameraCallbacks.onBeforePreviewStart();
                    }
                    camera.startPreview();
                    // onPreviewFrame waits for STATE_IDLE before it flags the preview as started.
                    mCameraState = CameraState.STATE_IDLE;
                    Log.d(TAG, "startPreview 222");
                    cameraReady = true;
                }
            }
        });
    }

    /**
     * Allocates three arrays for the current preview size but queues only the first; when
     * useBufferCallback is set, addNextCallbackBuffer queues the others one per frame. For
     * example, 1280x960 gives 1280*960*3/2 = 1,843,200 bytes per array.
     */
    private void allocatePreviewBuffers() {
        previewBuffers = new byte[][]{new byte[mPreviewWidth * mPreviewHeight * 3 / 2],
                new byte[mPreviewWidth * mPreviewHeight * 3 / 2],
                new byte[mPreviewWidth * mPreviewHeight * 3 / 2]
        };
        camera.addCallbackBuffer(previewBuffers[0]);
    }

    private void allocateCropBuffers() {
        // Reallocates only when no buffers exist or the viewport size has changed; a 1280x720
        // viewport, for example, needs 1280*720*3/2 = 1,382,400 bytes per array.
        if (cropBuffers == null || (cropBuffers != null && cropBuffers[0].length != viewPortWidth * viewPortHeight * 3 / 2)) {
            Log.d("startpreview", "try_new buffer");
            cropBuffers = new byte[][]{new byte[viewPortWidth * viewPortHeight * 3 / 2],
                    new byte[viewPortWidth * viewPortHeight * 3 / 2],
                    new byte[viewPortWidth * viewPortHeight * 3 / 2]
            };
        }
    }

    @Override
    public void stopPreview() {
        synchronized (stateLock) {
            if (camera != null) {
                try {
                    // cancelAutoFocus is skipped once the preview is stopped, and its exceptions
                    // are caught so that stopPreview still runs.
                    if (mCameraState != CameraState.STATE_PREVIEW_STOPPED) {
                        camera.cancelAutoFocus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                camera.stopPreview();
                mCameraState = CameraState.STATE_PREVIEW_STOPPED;
            }
            // Clearing both flags lets the next startPreview go ahead and makes onPreviewFrame
            // report onPreviewStarted again on the next first frame; no frames are delivered in
            // between.
            mPreviewStart = false;
            cameraReady = false;
            if (mCameraCallbacks != null) {
                mCameraCallbacks.onPreviewStopped();
            }
        }
    }

    /**
     * Detaches the buffer callback before stopping the preview; the finally block sets camera to
     * null even if teardown throws, so the camera check in openCamera no longer blocks.
     */
    public void releaseCamera() {
        Log.d(TAG, "stopCamera start mCameraDevice=" + camera);
        if (null == camera) {
            return;
        }
        try {
            camera.setPreviewCallbackWithBuffer((PreviewCallback) null);
            stopPreview();
            CameraManager2.getInstance().release();
            // Dropping cropBuffers makes calcViewPort allocate new arrays for the next camera.
            cropBuffers = null;
            Log.d(TAG, "stopCamera finish");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            camera = null;
        }
    }

    @Override
    public void switchCamera() {
        // A device with a single camera keeps it. mIsSwitching stays true until the new camera's
        // first preview frame, and setFocusArea ignores calls during that time.
        int count = Camera.getNumberOfCameras();
        if (count < 2) {
            return;
        }
        mIsSwitching = true;
        if (mFacing == Facing.BACK) {
            setFacing(Facing.FRONT);
        } else {
            setFacing(Facing.BACK);
        }
        reStartCamera();
    }

    @Override
    public void setSessionType(SessionType sessionType) {
        if (mSessionType != sessionType) {
            mSessionType = sessionType;
        }
    }

    @Override
    public void setFacing(Facing facing) {
        // With fewer than two cameras the argument is ignored and the default facing is selected.
        // Otherwise mFacing changes only when a camera with the requested facing exists, and that
        // also updates mCameraId and mCameraOrientation.
        int count = Camera.getNumberOfCameras();
        if (count < 2) {
            this.mFacing = Facing.fromValue(CameraUtil.getDefaultFacing());
            selectCameraByFacing(this.mFacing);
        } else {
            if (mFacing != facing) {
                if (selectCameraByFacing(facing)) {
                    mFacing = facing;
                }
            }
        }
    }

    /**
     * choose camera by facing type
     */
    private boolean selectCameraByFacing(Facing facing) {
        try {
            // Takes the first camera id whose facing matches; an exception while querying counts
            // as no match.
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int count = Camera.getNumberOfCameras();
            for (int i = 0; i < count; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == facing.value()) {
                    this.mCameraOrientation = cameraInfo.orientation;
                    this.mCameraId = i;
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void setZoom(float zoom, PointF[] points, boolean notify) {
    }

    @Override
    public void setExposureCorrection(float EVvalue, float[] bounds, PointF[] fingers, boolean notify) {
    }

    @Override
    public void setFlash(Flash flash) {
        // The choice is stored even when no camera is open, and startPreview applies mFlash later.
        if (mFlash != flash) {
            mFlash = flash;
            if (camera != null) {
                applyFlashMode(camera.getParameters(), mFlash);
            }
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
        this.mAudio = audio;
    }

    @Override
    public void setVideoQuality(VideoQuality videoQuality) {

    }

    @Override
    public void capturePicture() {
        takePictureNow();
    }

    @Override
    public void startRecordVideo(File videoFile) {

    }

    @Override
    public void endRecordVideo() {

    }

    @Override
    public void manualFocus(float x, float y) {
        // The tap point reaches listeners even when only metering areas are supported, but an
        // autofocus run starts only when focus areas are supported and a camera is open.
        if (!isSupportAutoFoucs() && !isSupportFocusArea() && !isSupportFocusMeteringArea()) {
            return;
        }

        PointF p = new PointF(x, y);
        mCameraCallbacks.onManualFocus(p);
        if (isSupportFocusArea() && camera != null) {
            camera.autoFocus(Camera1Imp.this);
        }
    }

    @Override
    public void setFocusArea(Rect rect) {
        // Works only while the preview is running and no switch is in progress; rect must be in
        // the -1000..1000 coordinate space that Camera.Area uses.
        if (!mPreviewStart || mIsSwitching || camera == null) {
            return;
        }

        if (focusAreas == null) {
            focusAreas = new ArrayList<Camera.Area>();
            focusAreas.add(new Camera.Area(new Rect(), 1));
        }

        Camera.Area area = focusAreas.get(0);
        area.rect.set(rect.left, rect.top, rect.right, rect.bottom);

        Parameters parameters = camera.getParameters();
        if (parameters == null) {
            return;
        }

        try {
            // Focus mode is forced to AUTO so that the focus areas apply to an autofocus run; when
            // metering areas are supported, the same list is also used for them.
            if (mSupportFocusArea) {
                parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);
                parameters.setFocusAreas(focusAreas);
            }
            if (mSupportFocusMeteringArea) {
                parameters.setMeteringAreas(focusAreas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "setParameters 2");
        // Runs even if the try block threw, and applies whatever had been set before the failure.
        camera.setParameters(parameters);
    }

    @Override
    public void autoFocus() {
        handler.removeCallbacks(focusResetTask);
        // Setting STATE_FOCUSING is what lets onAutoFocus move to STATE_FOCUSED and schedule
        // focusResetTask.
        mCameraState = CameraState.STATE_FOCUSING;
        camera.autoFocus(this);
    }

    @Override
    public void cancleAutoFocus() {

    }

    @Override
    public void setPlaySounds(boolean playSounds) {

    }

    @Override
    public boolean isSwitchingCamera() {
        return mIsSwitching;
    }

    @Override
    public boolean needAutoFocusCall() {
        boolean isOk = false;
        // Returns false for one hard-coded device model, when no camera is open, or when the focus
        // mode is infinity, fixed or EDOF; any other mode, such as auto or continuous-picture,
        // gives true.
        if (Build.MODEL.equalsIgnoreCase("GT-N7100")) {
            return isOk;
        }
        if (camera == null) {
            return isOk;
        }
        try {
            Parameters params = camera.getParameters();
            if (params != null) {
                String fmode = params.getFocusMode();
                if (!fmode.equals(Camera.Parameters.FOCUS_MODE_INFINITY)
                        && !fmode.equals(Camera.Parameters.FOCUS_MODE_FIXED)
                        && !fmode.equals(Camera.Parameters.FOCUS_MODE_EDOF)) {
                    isOk = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOk;
    }

    @Override
    public boolean isFlashSupport() {
        List<String> flashModes;
        if (camera != null) {
            Parameters parameters = camera.getParameters();
            if (parameters != null) {
                flashModes = parameters.getSupportedFlashModes();
            } else {
                return false;
            }
        } else {
            return false;
        }
        // More than one mode is required, so a camera that lists a single mode, such as off alone,
        // counts as having no flash.
        return flashModes != null && flashModes.size() > 1;
    }

    @Override
    public boolean isFlashModeSupport(Flash flash) {
        if (camera != null) {
            return supportsFlashMode(camera.getParameters(), flash);
        }
        return false;
    }

    /**
     * Matches the Flash option's string value against the driver's list one entry at a time; null
     * parameters, a null flash or a null list give false.
     */
    private boolean supportsFlashMode(Parameters parameters, Flash flash) {
        List<String> flashModes = null;
        if (parameters != null && flash != null) {
            flashModes = parameters.getSupportedFlashModes();
            if (flashModes != null) {
                int len = flashModes.size();
                for (int i = 0; i < len; i++) {
                    String mode = flashModes.get(i);
                    if (flash.getStringValue().equals(mode)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void setCameraState(CameraState cameraState) {
        mCameraState = cameraState;
    }

    @Override
    public void setPreviewRatio(Point ratio) {
        // A null ratio is ignored. chooseOptimalPreviewSize reads the ratio while the camera
        // opens, and calcViewPort reads it in startPreview, so a change takes effect only after
        // one of those runs again.
        if (ratio != null) {
            mPreviewRatio = ratio;
        }
    }

    /**
     * Main-looper handler for the open thread's results: message 2 means the camera is configured
     * and assigned, and message 3 means the open failed.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 2: // camera opened
                    startPreview();
                    // openThread is also cleared here, on top of the thread's own finally block.
                    openThread = null;
                    break;
                case 3: // camera failed to open
                    Log.d(TAG, "camera open fail");
                    openThread = null;
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    public void reStartCamera() {
        Log.d(TAG, "reStartCamera 1");
        if (handler != null) {
            // Dropping a queued message 2 keeps a stale startPreview from running for the camera
            // being torn down.
            handler.removeCallbacks(focusResetTask);
            handler.removeMessages(2);
            handler.removeMessages(1);
        }
        if (openThread != null) {
            // The cancel flag makes the thread release a camera it finishes opening instead of
            // posting message 2.
            openThread.cancel();
            openThread = null;
        }
        // The camera must be released first, because openCamera returns early while camera is
        // non-null.
        releaseCamera();
        try {
            // Acquiring cameraLock waits for an open thread that currently holds it.
            cameraLock.lock();
            openCamera(mSessionType);
        } finally {
            cameraLock.unlock();
        }
    }


    public boolean takePictureNow() {
        boolean result = false;
        if (camera != null) {
            // Clearing cameraReady lets a later startPreview restart the preview after the
            // capture.
            cameraReady = false;
            Parameters parameterstmp = camera.getParameters();
            if (parameterstmp != null) {
                // Applies the rotation with its own setParameters call before capture; because
                // this object is the picture callback, the result reaches onPictureTaken and is
                // forwarded to mCameraCallbacks.
                parameterstmp.setRotation(mPictureOrientation);
                Log.d(TAG, "setParameters 3");
                camera.setParameters(parameterstmp);
            }
            camera.takePicture(null, null, null, Camera1Imp.this);
            // While the state is STATE_SNAPSHOT_IN_PROGRESS, the first-frame check in
            // onPreviewFrame does not fire.
            mCameraState = CameraState.STATE_SNAPSHOT_IN_PROGRESS;
            result = true;
        }
        return result;
    }

    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {
        if (mCameraCallbacks != null) {
            mCameraCallbacks.onPictureTaken(bytes);
        }
    }

    /**
     * 开启下一次拿取previewbuffer
     */
    private void addNextCallbackBuffer() {
        // Queues the array at bufferIndex, which onPreviewFrame has already advanced, so
        // successive frames are written into arrays 0, 1, 2, 0 and so on; before
        // allocatePreviewBuffers has run it does nothing.
        if (previewBuffers == null) {
            return;
        }
        bufferIndex %= previewBuffers.length;
        if (camera != null) {
            camera.addCallbackBuffer(previewBuffers[bufferIndex]);
        }
    }

    private int frameCount = 0;
    private long fpsStartTime = 0;

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        {
            // Counts frames over a window of at least one second and logs the count; after
            // logging, the next frame starts a new window.
            if (fpsStartTime == 0) {
                fpsStartTime = System.currentTimeMillis();
            } else if ((System.currentTimeMillis() - fpsStartTime) >= 1000) {
                Log.e("Camera1Impl", "onPreviewFrame costTime: " + frameCount + " t/s");
                frameCount = 0;
                fpsStartTime = 0;
            }
            frameCount++;
        }
        // Frames are not delivered until mPreviewStart is set, and that includes the first frame,
        // which sets it further down.
        if (mPreviewStart) {
            // Passes the frame through unchanged when the viewport equals the preview size or any
            // dimension is unknown.
            if ((mPreviewWidth == viewPortWidth && mPreviewHeight == viewPortHeight)
                    || mPreviewHeight <= 0 || mPreviewWidth <= 0 || viewPortWidth <= 0 || viewPortHeight <= 0) {
                if (mFrameCallback != null) {
                    mFrameCallback.onFrame(bytes, mPreviewWidth, mPreviewHeight);
                }
            } else if (cropBuffers != null) {
                // Crops the centered viewport into the next crop array; for a 1280x960 preview
                // with a 1280x720 viewport, the crop starts at x = 0 and y = (960-720)/2 = 120.
                // Without cropBuffers the frame is dropped.
                bufferIndex %= cropBuffers.length;
                byte[] buffer = cropBuffers[bufferIndex];
                TextureUtil.cropYUV(bytes, buffer, mPreviewWidth, mPreviewHeight, (mPreviewWidth - viewPortWidth) / 2,
                        (mPreviewHeight - viewPortHeight) / 2, viewPortWidth, viewPortHeight);
                if (mFrameCallback != null) {
                    mFrameCallback.onFrame(buffer, viewPortWidth, viewPortHeight);
                }
            }
        }
        // Advanced on every frame, delivered or not, so both array rotations keep moving.
        bufferIndex++;
        if (this.camera != null) {
            // Re-arms delivery: one-shot mode needs a new registration for each frame, rotating
            // mode queues the next array, and otherwise the filled array goes back into the queue.
            if (usePreviewCallback) {
                this.camera.setOneShotPreviewCallback(Camera1Imp.this);
            } else if (useBufferCallback) {
                addNextCallbackBuffer();
            } else {
                // Here camera is the callback parameter, the Android Camera, and not the field.
                if (null != bytes && null != camera) {
                    camera.addCallbackBuffer(bytes);
                }
            }
        }

        synchronized (stateLock) {
            // The first frame seen once startPreview has set STATE_IDLE flags the preview as
            // started, clears mIsSwitching and posts onPreviewStarted to the main looper.
            if (!mPreviewStart && mCameraCallbacks != null && mCameraState == CameraState.STATE_IDLE) {
                mPreviewStart = true;
                mIsSwitching = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCameraCallbacks.onPreviewStarted();
                    }
                });
            }
        }
    }

    @Override
    public void onBufferAvailable(byte[] bytes) {

    }

    public static boolean isHuaweiDevice() {
        // Case-insensitive brand check that startPreview uses to choose one-shot preview
        // callbacks.
        if (!TextUtils.isEmpty(Build.BRAND) && Build.BRAND.toLowerCase().contains("huawei")) {
            Log.d("brand", "brand is huawei");
            return true;
        }
        return false;
    }


    /*
 * 获取camera对象
 * */
    private class CameraOpenThread extends Thread {
        /**
         * Written from the main thread by reStartCamera and read by the opening thread, so it is
         * volatile.
         */
        private volatile boolean cancelled;
        private int cameraCount;

        public CameraOpenThread() {
            this.cameraCount = 0;
            // The random suffix keeps thread names apart across opens.
            this.setName("CameraOpenThread" + Math.random());
        }

        @Override
        public void run() {
            // Runs the whole sequence under cameraLock: pick the facing, open mCameraId, choose
            // the preview and picture sizes, set the focus mode and display orientation, apply the
            // parameters, then publish camera.
            CameraDevice cameraTemp = null;
            Parameters parameters = null;
            cameraLock.lock();
            try {
                // A camera is already assigned, so this thread leaves it untouched and exits.
                if (camera != null) {
                    Logger.error(TAG, "CameraOpenThread stopPreview mCamera is not null !!");
                    return;
                }
                // With mPreviewStart cleared, no frame is delivered until the new preview's first
                // frame.
                mPreviewStart = false;
                cameraCount = Camera.getNumberOfCameras();
                // A device with one camera always uses the default facing, whatever mFacing holds.
                if (cameraCount == 1) {
                    setFacing(Facing.fromValue(CameraUtil.getDefaultFacing()));
                }
                cameraTemp = CameraManager2.getInstance().open(mCameraId);
                if (cameraTemp == null) {
                    camera = null;
                    Log.d(TAG, "camera open return null");
                    handler.sendEmptyMessage(3);
                    return;
                }
                parameters = cameraTemp.getParameters();
                // The preview size has to come first, because choosePictureSize matches the
                // picture aspect ratio to mPreviewWidth and mPreviewHeight.
                configurePreviewSize(parameters);
                Camera.Size targetPictureSize = choosePictureSize(false, parameters);
                if (targetPictureSize != null) {
                    Log.d(TAG, "pictureSize width =" + targetPictureSize.width + ", height=" + targetPictureSize.height);
                    mPicWidth = targetPictureSize.width;
                    mPicwHeight = targetPictureSize.height;
                    mPictureSize = new Size(mPicWidth, mPicwHeight);
                    parameters.setPictureSize(targetPictureSize.width, targetPictureSize.height);
                }
                configureFocusMode(parameters);
                int displayOrientation = CameraUtil.getDisplayOrientation(mFacing, mCameraOrientation, mDisplayOrientation);
                Log.d(TAG, "mCameraOrientation = " + mCameraOrientation + ", mDisplayOrientation = " + mDisplayOrientation + ", setDisplayOrientation  = " + displayOrientation);
                cameraTemp.setDisplayOrientation(displayOrientation);
                // All parameter changes reach the driver in this single call, before camera is
                // published.
                cameraTemp.setParameters(parameters);
                camera = cameraTemp;
                Log.d(TAG, "camera open finish");
                // When reStartCamera has cancelled the thread, the camera just assigned is
                // released here instead of starting a preview.
                if (!cancelled) {
                    Log.d(TAG, "camera open done");
                    handler.sendEmptyMessage(2);
                } else {
                    Log.d(TAG, "camera open cancel");
                    releaseCamera();
                }
            } catch (Exception e) {
                // Reports the failure through message 3 and releases the device that was opened
                // here, calling it directly rather than through releaseCamera.
                e.printStackTrace();
                handler.sendEmptyMessage(3);
                camera = null;
                if (cameraTemp != null) {
                    try {
                        cameraTemp.setPreviewCallbackWithBuffer((PreviewCallback) null);
                        cameraTemp.stopPreview();
                        cameraTemp.release();
                    } catch (Throwable t) {
                        Logger.error(TAG, t.getMessage());
                    }
                }
            } finally {
                // Runs on every exit path, including the early returns, so openCamera can start a
                // new thread afterwards.
                openThread = null;
                cameraLock.unlock();
            }
        }

        public void cancel() {
            this.cancelled = true;
        }
    }

    /**
     * 配置聚焦模式
     *
     * @return ：boolean，true：支持
     */

    public boolean configureFocusMode(Parameters parameters) {
        // Prefers continuous-picture over auto. Focus-area support also needs auto mode and at
        // least one focus area, while metering-area support needs only one metering area. Returns
        // false when neither mode is offered and leaves the driver's focus mode in place; it only
        // changes params, and the caller applies them.
        boolean focusSupported = false;

        if (null == parameters) {
            return false;
        }

        List<String> supportedFocusMode = parameters.getSupportedFocusModes();
        if (null == supportedFocusMode) {
            return false;
        }

        boolean focusAutoSupported = false;
        boolean focusPictureSupported = false;
        for (String focusMode : supportedFocusMode) {
            if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(focusMode)) {
                focusPictureSupported = true;
            } else if (Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)) {
                focusAutoSupported = true;
            }
        }

        mSupportFocusArea = (focusAutoSupported && parameters.getMaxNumFocusAreas() > 0);
        mSupportFocusMeteringArea = (parameters.getMaxNumMeteringAreas() > 0);

        if (focusPictureSupported) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            focusSupported = true;
        } else if (focusAutoSupported) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            focusSupported = true;
        }
        return focusSupported;
    }


    private void applyFlashMode(Parameters params, Flash f) {
        // On the front camera, with mFlash ON and mTorchReplaceON set, torch replaces ON when the
        // driver offers it; that test reads mFlash, not the argument f. An unsupported mode leaves
        // the parameters unchanged and skips setParameters.
        if (camera == null || params == null) {
            return;
        }
        if ((mFacing == Facing.FRONT) && (mFlash == Flash.ON) && mTorchReplaceON) {
            if (supportsFlashMode(params, Flash.TORCH)) {
                f = Flash.TORCH;
            }
        }
        if (params != null && f != null) {
            if (supportsFlashMode(params, f)) {
                params.setFlashMode(f.getStringValue());
                camera.setParameters(params);
            }
        }
    }

    /**
     * 配置设备显示的预览尺寸
     */
    private void configurePreviewSize(Parameters params) {
        // Writes the chosen size into params and the preview fields; the driver receives it only
        // when the open thread calls setParameters. mCameraCallbacks gets onPreviewSizeChanged
        // posted to the main looper, while mOnPreviewListener is called directly on the opening
        // thread.
        if (params != null) {
            Camera.Size previewSize = chooseOptimalPreviewSize(params);
            params.setPreviewSize(previewSize.width, previewSize.height);
            this.mPreviewSize = new Size(previewSize.width, previewSize.height);
            this.mPreviewWidth = previewSize.width;
            this.mPreviewHeight = previewSize.height;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCameraCallbacks != null) {
                        mCameraCallbacks.onPreviewSizeChanged(mPreviewWidth, mPreviewHeight);
                    }
                }
            });
            if (mOnPreviewListener != null) {
                mOnPreviewListener.onPreviewSizeChanged(mPreviewWidth, mPreviewHeight);
            }
            Log.d(TAG, "setPreviewSize mPreviewWidth = " + mPreviewWidth + ", mPreviewHeight = " + mPreviewHeight);
        }
    }

    private Camera.Size chooseOptimalPreviewSize(Parameters params) {
        Camera.Size result = null;
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        List<Camera.Size> filterSizes = new ArrayList<Camera.Size>();
        // targetWidth is compared with size heights below, so it acts as the target length of the
        // short side of a landscape size.
        int targetWidth = TargetWidthProvider.getInstance().getTargetWidth(mSessionType, mSmoothPreview);
        Log.d(TAG, "targetWidth = " + targetWidth + ",mPreviewRatio =" + mPreviewRatio.x + ", " + mPreviewRatio.y + ", mSessionType = " + mSessionType);
        double ratio;
        ratio = 1.0 * mPreviewRatio.x / mPreviewRatio.y;
        // Sorts the driver's list in place, widest first with height breaking ties, so the forward
        // loops go from large to small.
        Collections.sort(sizes, sizeComparator);
        if (mSessionType == SessionType.PICTURE) {
            // keep only 4:3 sizes
            for (Camera.Size size : sizes) {
                double temp = (double) size.width / size.height;
                double temp2 = (double) size.height / size.width;
                if (Math.abs(temp - 1.3333333333333333) > 0.001 && Math.abs(temp2 - 1.3333333333333333) > 0.001) {
                    continue;
                }
                Log.d(TAG, "接近可取分辨率 supportedPreviewSizes -width=" + size.width + "--height=" + size.height);
                filterSizes.add(size);
            }
            if (filterSizes.isEmpty()) {
                // With no exact 4:3 size, keeps sizes whose height lies between targetWidth/2 and
                // targetWidth and picks the one nearest mPreviewRatio, the earlier and larger one
                // winning ties.
                for (Camera.Size size : sizes) {
                    if (size.height < targetWidth / 2 || size.height > targetWidth) {
                        continue;
                    }
                    filterSizes.add(size);
                }
                Camera.Size selectedSize = null;
                for (Camera.Size size : filterSizes) {
                    if (selectedSize == null) {
                        selectedSize = size;
                    } else {
                        float diff1 = Math.abs(1.0f * size.width / size.height - 1.0f * mPreviewRatio.x / mPreviewRatio.y);
                        float diff2 = Math.abs(1.0f * selectedSize.width / selectedSize.height - 1.0f * mPreviewRatio.x / mPreviewRatio.y);
                        if (diff1 < diff2) {
                            selectedSize = size;
                        }
                    }
                }
                if (selectedSize == null) {
                    if (!filterSizes.isEmpty()) {
                        selectedSize = filterSizes.get(0);
                    } else if (!sizes.isEmpty()) {
                        selectedSize = sizes.get(sizes.size() / 2);
                    }
                }
                return selectedSize;
            }
            // Returns the largest 4:3 size whose height fits targetWidth; with target 720 and
            // 1920x1440, 1280x960, 960x720, that is 960x720. If every 4:3 size is taller, the
            // largest supported size overall is returned.
            for (Camera.Size size : filterSizes) {
                if (size.height <= targetWidth) {
                    result = size;
                    return result;
                }
            }
            return sizes.get(0);
        } else {

            float screenRatio = (float) (1.0 * screenHeight / screenWidth);
            Point finalRatio = new Point(mPreviewRatio.x, mPreviewRatio.y);
            // A square ratio, or a target below 720, falls back to 4:3.
            if (finalRatio.x == finalRatio.y || targetWidth < 720) {
                finalRatio.x = 4;
                finalRatio.y = 3;
            }
            // The first size only seeds the result; because sizes run from large to small, the
            // last match wins, which is the smallest size whose height reaches targetWidth and
            // whose width/height is at least the target ratio. With target 720 at 16:9 over
            // 1920x1080, 1280x720 and 960x720, the result is 1280x720.
            for (Camera.Size size : sizes) {
                if ((result == null) || ((size.height >= targetWidth) && (1.0f * size.width / size.height >= 1.0f * finalRatio.x / finalRatio.y))) {
                    result = size;
                }
                Logger.debug(TAG, "supportedPreviewSizes -width=" + size.width + "--height=" + size.height);
            }

            // If the result is taller than 1.5 times the target, for example above 1080 for a
            // target of 720, the search is repeated with width and height swapped, and again the
            // last match wins.
            if ((result != null) && (result.height > 1.5 * targetWidth)) {
                for (Camera.Size size : sizes) {
                    if ((size.width >= targetWidth) && (1.0f * size.height / size.width >= 1.0f * finalRatio.y / finalRatio.x)) {
                        result = size;
                    }
                    Logger.debug(TAG, "supportedPreviewSizes -width=" + size.width + "--height=" + size.height);
                }
            }

            if (result == null) {
                for (Camera.Size size : sizes) {
                    if (result != null && (size.height < targetWidth || size.width < size.height * screenRatio)) {
                        continue;
                    }
                    result = size;
                }
            }

            if (result == null) {
                result = sizes.get(sizes.size() / 2);
            }
            return result;
        }
    }

    /**
     * Finds the largest rectangle of mPreviewRatio that fits in the preview. For 1280x960 at 16:9,
     * 960*16/9 = 1706 is wider than 1280, so the width becomes 1280 and the height 1280*9/16 =
     * 720. Both sides are then rounded down to multiples of 4, so 1706 would become 1704. On zero
     * or missing inputs it returns and keeps the previous viewport.
     */
    public void calcViewPort() {
        if (mPreviewRatio == null || mPreviewRatio.x == 0 || mPreviewRatio.y == 0 || mPreviewHeight == 0 || mPreviewWidth == 0) {
            Log.e(TAG, "calcViewPort param is error");
            return;
        }
        int calW = (int) (1.0f * mPreviewHeight * mPreviewRatio.x / mPreviewRatio.y);
        int calH = mPreviewHeight;
        if (calW > mPreviewWidth) {
            calW = mPreviewWidth;
            calH = (int) (1.0f * calW * mPreviewRatio.y / mPreviewRatio.x);
        }
        if (calH > mPreviewHeight) {
            calW = mPreviewWidth;
            calH = mPreviewHeight;
        }
        viewPortHeight = calH / 4 * 4;
        viewPortWidth = calW / 4 * 4;
        viewPortSize = new Size(viewPortWidth, viewPortHeight);
        allocateCropBuffers();
    }

    private Camera.Size choosePictureSize(boolean isEncoding, Parameters params) {
        List<Camera.Size> sizes = params.getSupportedPictureSizes();
        int tempScreenWidth = screenWidth;
        if (screenWidth > 720 && pictureTargetHeight < 720) {
        }

        double ratio = (1.0 * mPreviewWidth / mPreviewHeight);
        if (sizes == null) {
            return null;
        }

        List<Camera.Size> filteredSizes = new ArrayList<Camera.Size>();
        // Keeps picture sizes whose aspect ratio, in either orientation, is within 0.001 of the
        // preview's; with no such size it falls back to 4:3.
        for (Camera.Size size : sizes) {
            double temp = (double) size.width / size.height;
            double temp2 = (double) size.height / size.width;
            if (Math.abs(temp - ratio) > 0.001 && Math.abs(temp2 - ratio) > 0.001) {
                continue;
            }
            filteredSizes.add(size);
        }

        if (filteredSizes.isEmpty()) {
            for (Camera.Size size : sizes) {
                double temp = (double) size.width / size.height;
                double temp2 = (double) size.height / size.width;
                if (Math.abs(temp - 1.3333333333333333) > 0.001 && Math.abs(temp2 - 1.3333333333333333) > 0.001) {
                    continue;
                }
                filteredSizes.add(size);
            }
        }

        // Sorts by width descending, so the last index holds the smallest candidate.
        Collections.sort(filteredSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                return rhs.width - lhs.width;
            }
        });

        int minTarget = 1600;

        // Sets the smallest acceptable picture width from the screen width: when not encoding, up
        // to 480 gives 1080, up to 640 gives 1280 and anything wider gives 1600; when encoding, up
        // to 480 gives 640 and anything wider gives 1024.
        if (isEncoding) {
            if (tempScreenWidth <= 480) {
                minTarget = 640;
            } else if (tempScreenWidth > 480 && tempScreenWidth <= 640) {
                minTarget = 1024;
            } else if (tempScreenWidth > 640) {
                minTarget = 1024;
            }
        } else {
            if (tempScreenWidth <= 480) {
                minTarget = 1080;
            } else if (tempScreenWidth > 480 && tempScreenWidth <= 640) {
                minTarget = 1280;
            } else if (tempScreenWidth > 640 && tempScreenWidth <= 1440) {
                minTarget = 1600;
            } else if (tempScreenWidth > 1440) {
                minTarget = 1600;
            }
        }
        PictureSizeChecker.getInstance().setCameraOrientation(mCameraOrientation);
        int filterSize = filteredSizes.size();
        Camera.Size defaultSize = null;
        // Starts as the smallest candidate, so a rejection of that very size still returns it.
        if (0 <= filterSize - 1) {
            defaultSize = filteredSizes.get(filterSize - 1);
        }
        // walk from the smallest size up; stop at the first one the checker rejects
        for (int i = filterSize - 1; i >= 0; i--) {
            Camera.Size size = filteredSizes.get(i);

            if (!PictureSizeChecker.getInstance().isSizeSupported(context, size.width, size.height)) {
                return defaultSize;
            }

            // For a 1080-wide screen (minTarget 1600) over 4000x3000, 2048x1536, 1600x1200 and
            // 1280x960, 1280x960 is passed over and 1600x1200 is returned.
            if (size.width >= (minTarget)) {
                return size;
            }
            defaultSize = size;
        }

        // Reached when no candidate reaches minTarget or the filter found nothing; it then returns
        // the first size the checker accepts, which is the widest candidate when filtered sizes
        // exist, or otherwise the driver's first entry.
        if (filteredSizes.isEmpty()) {
            filteredSizes = sizes;
        }
        for (int i = 0; i < filteredSizes.size(); ++i) {
            Camera.Size size = filteredSizes.get(i);
            if (PictureSizeChecker.getInstance().isSizeSupported(context, size.width, size.height)) {
                return size;
            } else {
                continue;
            }
        }
        return sizes.get(0);
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // A plain focus run moves to STATE_FOCUSED and restarts the focusResetTask timer of
        // focusDelayMs (3000 ms); a focus run made for a capture tells listeners instead. The
        // success flag is not read.
        if (mCameraState == CameraState.STATE_FOCUSING) {
            mCameraState = CameraState.STATE_FOCUSED;
            if (handler != null) {
                handler.removeCallbacks(focusResetTask);
                handler.postDelayed(focusResetTask, focusDelayMs);
            }
        } else if (mCameraState == CameraState.STATE_CAPTURE_AFTER_FOCUSED) {
            if (mCameraCallbacks != null) {
                mCameraCallbacks.onFocusedForCapture();
            }
        }
    }

    /**
     * Used by chooseOptimalPreviewSize; width decides first, and equal widths are ordered by
     * height, both in descending order.
     */
    protected Comparator<Camera.Size> sizeComparator = new Comparator<Camera.Size>() {
        public int compare(Camera.Size a, Camera.Size b) {
            return compareSizes(a, b);
        }

        public int compareSizes(Camera.Size sizeA, Camera.Size sizeB) {
            int nScale = sizeB.width - sizeA.width;
            return nScale == 0 ? (sizeB.height - sizeA.height) : nScale; // 按照尺寸降序排序
        }
    };

    private Runnable focusResetTask = new Runnable() {
        @Override
        public void run() {
        }
    };
}
