/*
 * Shows the camera preview inside a render view. A Camera1-based controller sends frames through
 * onPreviewFrame into the renderer. A 1x1 SurfaceView exists only to give the controller a
 * SurfaceHolder, and its surfaceChanged starts the preview. When the controller reports
 * onPreviewSizeReady, the preview and picture sizes are fitted to previewRatio, calcViewPort
 * places the image on screen, and rotation and mirroring go to the renderer, the focus mapper and
 * the detection statics. The stored viewPort then decides which touches trigger manual focus.
 * onResume and onPause open and close the camera and toggle the orientation listener.
 */
package com.cydelor.stickersdk.filter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.lanrovo.camerabase.base.CameraController;
import com.lanrovo.camerabase.camera1.Camera1Imp;
import com.lanrovo.camerabase.camera1.CameraUtil;
import com.lanrovo.camerabase.config.TargetWidthProvider;
import com.lanrovo.camerabase.listener.CameraListener;
import com.lanrovo.camerabase.listener.FaceListener;
import com.lanrovo.camerabase.options.CameraState;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.Flash;
import com.lanrovo.camerabase.options.SessionType;
import com.lanrovo.render.engine.filter.FilterRect;
import com.lanrovo.render.engine.manager.ComponentUtil;
import com.lanrovo.render.engine.view.RenderSurface;
import com.lanrovo.render.engine.view.RenderView;
import com.cydelor.analytics.Analytics;
import com.cydelor.appprefs.AppStorageUtils;
import com.cydelor.appprefs.Check;
import com.cydelor.appprefs.ScreenInfo;
import com.cydelor.bzmedia.recorder.VideoTacticsManager;
import com.cydelor.common.utils.Logger;
import com.cydelor.mediabridgelib.bean.Collage;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.detect.DetectUtils;
import com.cydelor.mediabridgelib.util.ScreenSizeUtil;

import java.util.Comparator;
import java.util.Locale;

public class CameraModuleView extends RenderView implements CameraListener, FaceListener,
        RenderSurface.FrameCaptureListener, FocusAreaMapper.FocusCallback {

    private static final String TAG = CameraModuleView.class.getSimpleName();

    public enum CaptureMode {
        CAPTURE_MODE_NORMAL,
        CAPTURE_MODE_SCREEN,
    }

    private Activity activity = null;
    private SurfaceHolder surfaceHolder = null;
    private boolean paused = false;

    /**
     * Long side first (x) over short side (y); initCamera replaces it with
     * screenHeight:screenWidth, and calcViewPort and calcPictureSize crop to this aspect.
     */
    protected Point previewRatio = new Point(16, 9);
    protected Rect focusArea = null;
    protected Collage collage;
    protected Watermark watermark;
    /**
     * Gap in pixels between the top of the view and the top of the viewport; a negative value
     * centers the viewport vertically or, with a focusArea set, uses that area directly.
     */
    protected int viewOffset = 0;
    protected int cameraFacing = CameraUtil.getDefaultCameraId();
    protected FocusAreaMapper focusController = null;

    protected String flashStatus = "off";
    protected int pictureWidth = 0;
    protected int pictureHeight = 0;
    protected int previewWidth = 1280;
    protected int previewHeight = 720;

    private int finalWidth = 1280;
    private int finalHeight = 720;

    protected int viewWidth = 0;
    protected int viewHeight = 0;
    protected int targetWidth = -1;
    protected Handler handler;

    /**
     * Last viewport given to the renderer: left and top are the origin, with top counted up from
     * the bottom edge, and right and bottom hold width and height, which is why the touch test
     * converts y as screenHeight - top - bottom.
     */
    private FilterRect viewPort;
    private boolean enableStretch = false;
    private boolean firstStart = true;
    protected CameraStateListener stateListener = null;
    public int deviceOrientation = 0;
    public int orientationDegrees = 0;
    public int displayOrientation = 0;
    public int unusedOrientation = 0;
    public int cameraOrientation = 270;
    protected int screenWidth = 0;
    protected int screenHeight = 0;
    private OrientationEventListener orientationListener = null;
    protected CameraController cameraController;

    protected boolean cameraReady = false;
    protected volatile boolean busy = false;
    protected CaptureMode captureMode = CaptureMode.CAPTURE_MODE_SCREEN;
    public boolean captureReady = true;
    private boolean fitFullView;

    protected boolean audioEnabled = true;

    /**
     * Sorts largest first: descending width, with ties broken by descending height, so 1920x1080
     * comes before 1280x720 and 1280x960 before 1280x720.
     */
    protected Comparator<Camera.Size> sizeComparator = new Comparator<Camera.Size>() {
        @Override
        public int compare(Camera.Size left, Camera.Size right) {
            int rw = right.width - left.width;
            if (rw == 0) {
                rw = right.height - left.height;
            }
            return rw;
        }
    };

    public CameraModuleView(Context context) {
        this(context, null);
    }

    public CameraModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        this.activity = (Activity) context;
        initCamera();
        addSurfaceView();
    }

    private void initCamera() {
        // Setup renderer
        super.initRenderView(false, ComponentUtil.getSnapComponents(true, false), false, new StickerRenderCallback());

        // Focus controller
        focusController = new FocusAreaMapper(getContext(), this);

        handler = new Handler();
        // Get screen size
        ScreenInfo info = AppStorageUtils.getScreenSize(getContext());
        // View and screen sizes start equal; applyPreviewRatio and onSizeChanged later change
        // viewHeight and viewWidth, while screenWidth and screenHeight stay the full screen size
        // that the touch test uses.
        viewWidth = screenWidth = info.getWidth();
        viewHeight = screenHeight = info.getHeight();
        // The default aspect equals the full screen, which is what lets applyPreviewRatio and
        // onSizeChanged later recognise a full-screen request.
        previewRatio = new Point(screenHeight, screenWidth);

        // Create camera controller
        new Handler(Looper.getMainLooper());
        // The fitted video width becomes BlingFilterProgram's size threshold and goes to the
        // controller; onResume also passes it to updateTargetWidth.
        targetWidth = VideoTacticsManager.getFitVideoSize(info.getWidth(),info.getHeight()).getVideoWidth();
        BlingFilterProgram.sizeThreshold = targetWidth;
        Logger.debug(TAG,"获取到的TargetWidth = " + targetWidth);
        cameraController = new Camera1Imp(getContext(), this, this, false, targetWidth);
        setFrameCaptureListener(this);

        // Get display orientation
        displayOrientation = AppStorageUtils.getDisplayRotationDegrees(
                getContext()
        );
        cameraController.setDisplayOrientation(displayOrientation);
        cameraController.setFacing(Facing.fromValue(cameraFacing));

        // Create orientation listener
        orientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int value) {
                // An unknown orientation (device lying flat) is ignored, so the last rounded
                // orientation stays in effect.
                if (value == OrientationEventListener.ORIENTATION_UNKNOWN) {
                    return;
                }
                orientationDegrees = value;
                // Rounding gets the previous deviceOrientation as well as the raw angle; the
                // result goes to the preview rotation and then to the controller.
                setDeviceOrientation(CameraUtil.roundOrientation(value, deviceOrientation));

                // Update Camera Rotation
                setPreviewRotation(deviceOrientation, cameraOrientation);

                // Update snap device orientation
                if (null != cameraController) {
                    cameraController.setDeviceOrientation(deviceOrientation);
                }
            }
        };
    }

    /**
     * The SurfaceView is added at index 0 with a 1x1 size, so it sits under the other children and
     * shows nothing itself; its callbacks keep surfaceHolder current and start the preview on
     * every surfaceChanged.
     */
    private void addSurfaceView() {
        SurfaceView surfaceView = new SurfaceView(getContext());
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Logger.info(TAG, "surfaceCreated");
                surfaceHolder = holder;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,int width, int height) {
                Logger.info(TAG, "surfaceChanged width=" + width + "--height=" + height);
                surfaceHolder = holder;
                if (cameraController != null) {
                    ((Camera1Imp)cameraController).setSurfaceHolder(surfaceHolder);
                    startPreview();
                }

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Logger.info(TAG, "surfaceDestroyed");
                surfaceHolder = null;
            }
        });
        addView(surfaceView, 0, new ViewGroup.LayoutParams( 1, 1));
    }

    /**
     * Hit test in top-origin screen coordinates: x must lie in [left, left+width] and y strictly
     * between screenHeight - top - height and screenHeight - top. With screenHeight 1920, top 480
     * and height 1440, y must be between 0 and 1440, exclusive. It also fails before any viewport
     * exists or while the camera is unavailable.
     */
    public boolean isTouchInFocusArea(float eventX, float eventY) {
        return null != viewPort
                && eventX >= viewPort.left && eventX <= viewPort.left + viewPort.right
                && eventY > screenHeight - viewPort.top - viewPort.bottom
                && eventY < screenHeight - viewPort.top
                && isCameraAvailable()
                ;
    }

    /**
     * Returns false only when the touch is outside the viewport, so the caller can handle it.
     * Inside the viewport the touch is consumed even if focus is unsupported, the controller or
     * mapper is missing, or the camera has not reported open yet.
     */
    public boolean handleTouchFocus(float eventX, float eventY) {
        if (!isTouchInFocusArea(eventX, eventY)) {
            return false;
        }
        if (null == cameraController || null == focusController ||
                !(eventX >= viewPort.left && eventX <= viewPort.left + viewPort.right &&
                        eventY > screenHeight - viewPort.top - viewPort.bottom &&
                        eventY < screenHeight - viewPort.top &&
                        isFocusSupported() &&
                        cameraReady
                ))
            return true;
        manualFocus(eventX, eventY);
        return true;
    }

    public void openCamera(SessionType type) {
        if (null != cameraController) {
            int lowWidth = ScreenSizeUtil.getScreenWidth();
            int heightWidth = ScreenSizeUtil.getScreenHeight();
            // The local targetWidth hides the field. Photo sessions use the shorter screen side
            // (1080 on a 1080x2340 screen) and video sessions the fitted video width; the value is
            // stored in TargetWidthProvider before the controller opens.
            int targetWidth = Math.min(lowWidth, heightWidth);
            if (type == SessionType.VIDEO) {
                targetWidth = VideoTacticsManager.getFitVideoSize(lowWidth,heightWidth).getVideoWidth();
            }
            TargetWidthProvider.getInstance().setTargetWidth(targetWidth);
            cameraController.setPreviewRatio(previewRatio);
            cameraController.setSmoothPreview(false);
            cameraController.openCamera(type);
        }
    }

    public void closeCamera() {
        if (null != cameraController) {
            cameraController.closeCamera();
        }
    }

    /**
     * Unavailable while switching cameras, while a snapshot is in progress, or with the preview
     * stopped; startCapture, restartPreview and the touch test all depend on this.
     */
    public boolean isCameraAvailable() {
        return null != cameraController
                && !cameraController.isSwitchingCamera()
                && cameraController.getCameraState() != CameraState.STATE_SNAPSHOT_IN_PROGRESS
                && cameraController.getCameraState() != CameraState.STATE_PREVIEW_STOPPED
                ;
    }

    public boolean isSwitchingCamera(){
        return null != cameraController ? cameraController.isSwitchingCamera() : false;
    }

    /**
     * The current holder is set again before starting because surfaceChanged may have replaced it;
     * synchronized on the same monitor as stopPreview, so the two never run at once.
     */
    protected synchronized void startPreview() {
        if(cameraController != null && cameraController instanceof Camera1Imp){
            ((Camera1Imp)cameraController).setSurfaceHolder(surfaceHolder);
        }

        cameraController.startPreview();
    }

    private void restartPreview() {
        if (renderSurface != null) {
            // The last rendered frame is cleared before the camera restarts.
            renderSurface.clearImage();
        }

        // An available camera is restarted with the new ratio; otherwise a video session is
        // opened, which reads previewRatio itself.
        if (isCameraAvailable()) {
            cameraController.setPreviewRatio(previewRatio);
            cameraController.reStartCamera();
        } else {
            openCamera(SessionType.VIDEO);
        }
    }

    public synchronized void stopPreview() {
        if (null != cameraController) {
            cameraController.stopPreview();
        }
    }

    public void setFocusView(FocusRenderView view) {
        if (focusController != null) {
            focusController.setRenderView(view);
        }
    }

    public void setCaptureMode(CaptureMode mode) {
        captureMode = mode;
    }

    public void manualFocus(float x, float y) {
        if (null != cameraController)
            cameraController.manualFocus(x, y);
    }

    public void setFocusArea(Rect focusArea) {
        if (null != cameraController)
            cameraController.setFocusArea(focusArea);
    }

    public boolean isFocusSupported() {
        return null != cameraController && (cameraController.isSupportFocusArea() || cameraController.isSupportFocusMeteringArea());
    }

    private void updateImageOrientation() {
        if (null == cameraController)
            return;
        // Publishes the image and display orientation to DetectUtils statics and logs the image
        // orientation with the camera id as an analytics event.
        DetectUtils.IMAGE_ORIENT = AppStorageUtils.getCameraDisplayOrientation(
                getContext(),
                cameraFacing
        );
        Analytics.onEvent(getContext()
                , "image_orientation"
                , "angel"
                , DetectUtils.IMAGE_ORIENT + "_" + cameraFacing);
        DetectUtils.DISPLAY_ORIENT = AppStorageUtils.getDisplayRotationDegrees(getContext());
    }

    private void updateCameraRotation() {
        if (cameraController == null)
            return;
        // The front camera adds 180 degrees and flips both axes; the sum is passed on as is, so
        // 270 becomes 450. The focus mapper then gets the same rotation, mirroring for camera id 1
        // and the whole view as its focus rect.
        int rotation = CameraUtil.getDisplayRotation(
                cameraController.getFacing(),
                cameraController.getCameraOrientation(),
                displayOrientation
        );

        boolean front = cameraController.getFacing() == Facing.FRONT;
        if (front) {
            rotation += 180;
            setSurfaceRotation(rotation, true, true);
        } else {
            setSurfaceRotation(rotation, false, false);
        }

        DetectUtils.FRONTCAMERA = front;
        updateImageOrientation();
        cameraOrientation = cameraController.getCameraOrientation();
        focusController.setRotation(rotation);
        focusController.setMirrored(cameraFacing == 1);
        focusController.setFocusRect(new RectF(0, 0, getWidth(), getHeight()));
    }


    public void setFlashStatus(String flashStatus) {
        this.flashStatus = flashStatus;
    }

    public void setFlashMode(Flash flashMode) {
        // Flash is forwarded only in normal capture mode; in the default screen mode the call does
        // nothing.
        if (null != cameraController && captureMode == CaptureMode.CAPTURE_MODE_NORMAL) {
            cameraController.setFlash(flashMode);
        }
    }

    public boolean isFlashSupported() {
        return null != cameraController ?
                cameraController.isFlashSupport() : false;
    }

    public boolean isFlashModeSupported(Flash flash) {
        return null != cameraController ?
                cameraController.isFlashModeSupport(flash) : false;
    }

    public void switchCamera() {
        if (null != cameraController) {
            cameraController.switchCamera();
        }
    }


    public boolean setPreviewRatio(Point ratio, int offset) {
        return applyPreviewRatio(ratio, offset, null);
    }

    protected boolean applyPreviewRatio(Point ratio, int offset, Rect focusArea) {
        Logger.debug(TAG, "setPreviewRatio " + ratio.toString());
        // Returns false and stores nothing while no renderSurface exists.
        if (renderSurface == null)
            return false;

        this.previewRatio = ratio;
        this.focusArea = focusArea;
        this.viewOffset = offset;
        // Exact double comparison: only a ratio exactly proportional to screenHeight:screenWidth
        // counts as full screen. The navigation bar is then taken off the height and the ratio
        // replaced, e.g. 1080x2340 with a 126 px bar gives viewHeight 2214 and ratio (2214, 1080).
        // Any other ratio restores the full screen height.
        if (this.previewRatio.x * 1.0 / this.previewRatio.y == screenHeight * 1.0 / screenWidth) {
            viewHeight = screenHeight - AppStorageUtils.getNavigationBarHeight(getContext());
            previewRatio = new Point(viewHeight, viewWidth);
        } else {
            viewHeight = screenHeight;
        }
        restartPreview();
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.debug(TAG, "onSizeChanged !! w=" + w + "--h=" + h + "--oldw=" + oldw + "--oldh=" + oldh);
        // Check records whether the laid-out height differs from the screen height.
        Check.setHeightMismatch(h != screenHeight);
        // If the old size had exactly previewRatio's aspect, the new size becomes the ratio and
        // the preview restarts; e.g. going from 1080x2340 to 1080x2214 sets ratio (2214, 1080).
        // The first layout, with oldw 0, is skipped.
        if (previewRatio.y != 0 && oldw != 0
                && previewRatio.x * 1.0f / previewRatio.y
                == oldh * 1.0f / oldw) {
            Logger.info(TAG, "铺满全屏");
            previewRatio = new Point(h, w);
            restartPreview();
            viewHeight = h;
            viewWidth = w;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The very first resume does not open the camera unless onPause came before it; every
        // later resume reopens it as a video session.
        if(!firstStart || paused){
            openCamera(SessionType.VIDEO);
        }

        firstStart = false;
        paused = false;
        updateTargetWidth(targetWidth,false);
        if (null != orientationListener) {
            orientationListener.enable();
        }
    }

    // 用于媒体回收的时候,去释放相机镜头
    @Override
    public void onPause() {
        super.onPause();
        // Every pause releases the camera and renderer and resets the capture stage; setting
        // paused makes the next onResume reopen the camera.
        closeCamera();
        releaseRender();
        paused = true;
        if (null != orientationListener) {
            orientationListener.disable();
        }

        finishRecording();
    }

    private void calcViewPort() {
        // Runs from onPreviewSizeReady once preview sizes are known, and on the render thread when
        // the fit or stretch option changes; any zero input aborts, so no division by zero occurs.
        if (previewRatio == null
                || previewRatio.x == 0
                || previewRatio.y == 0
                || viewWidth == 0
                || viewHeight == 0
                || previewWidth == 0
                || previewHeight == 0) {
            Logger.error(TAG, "calcViewPort param is error");
            return;
        }

        this.finalHeight = previewWidth;
        this.finalWidth = previewHeight;

        Logger.info(TAG, "先以height为标准计算");
        // Crops the camera frame to previewRatio, starting from the full frame height, which
        // replaces the values set just above. For a 1280x720 preview and ratio (4, 3): width
        // 720*4/3 = 960, height 720.
        finalHeight = previewHeight;
        finalWidth = (int) ((float) (previewHeight * previewRatio.x) / previewRatio.y);

        // Too wide for the frame, so the full width is kept instead: a 1920x1080 preview with
        // ratio (2214, 1080) gives 2214 > 1920, so the result is 1920 by 1920*1080/2214 = 936.
        if (finalWidth > previewWidth) {
            Logger.info(TAG, "超出宽度了 以宽来计算");
            finalWidth = previewWidth;
            finalHeight = (int) ((float) (previewWidth * previewRatio.y) / previewRatio.x);
        }

        // Falls back to the whole frame if the fit still overflows.
        if (finalHeight > previewHeight) {
            Logger.error(TAG, "calcViewPort 未知尺寸错误 保持原样不变");
            finalHeight = previewHeight;
            finalWidth = previewWidth;
        }

        // Both sides are truncated to multiples of 4, e.g. 2250 becomes 2248.
        finalHeight = finalHeight / 4 * 4;
        finalWidth = finalWidth / 4 * 4;

        Logger.debug(TAG, "calcViewPort final size mFinalWidth=" + finalWidth + "--mFinalHeight=" + finalHeight);

        FilterRect viewPort = new FilterRect();
        if (viewOffset >= 0 || null == this.focusArea) {
            // rscale is the crop's short/long ratio and dscale compares it with the view's
            // width/height. For the 4:3 crop (rscale 0.75) on a 1080x1920 view, dscale =
            // 0.75/0.5625 ≈ 1.33.
            float rscale = (float) finalHeight / finalWidth;
            float dscale = rscale / ((float) viewWidth / viewHeight);

            int newW, newH;
            // fitFullView takes the larger scale, so the image covers the view and may overflow it
            // (1440x1920 in the example). Otherwise the smaller scale is used, so the image fits
            // inside (1080x1440). For a 16:9 crop on that view, dscale is 1.0 and both modes give
            // 1080x1920.
            if (this.fitFullView) {
                if (dscale > 1.0) {
                    // 填充可用高度，等比缩放宽度
                    newW = (int) (viewHeight * rscale + 0.5);
                    newH = viewHeight;
                } else {
                    // 填充可用宽度，等比缩放高度
                    newW = viewWidth;
                    newH = (int) (viewWidth / rscale + 0.5);
                }
            } else {
                if (dscale > 1.0) {
                    // 填充可用宽度，等比缩放高度
                    newW = viewWidth;
                    newH = (int) (viewWidth / rscale + 0.5);
                } else {
                    // 填充可用高度，等比缩放宽度
                    newH = viewHeight;
                    newW = (int) (viewHeight * rscale + 0.5);
                }
            }

            viewPort.right = newW;
            viewPort.bottom = newH;

            // Stretches to full width only when stretching is enabled, no focus area is set, the
            // height exceeds three quarters of the view and the width falls short of it; the empty
            // statement is the branch that leaves the width alone.
            if (!this.enableStretch || null != this.focusArea
                    || viewPort.bottom <= viewHeight * 3 / 4
                    || viewPort.right >= viewWidth)
                ;
            else
                viewPort.right = viewWidth;

            // top counts from the bottom edge, so a non-negative viewOffset puts the viewport's
            // upper edge viewOffset pixels below the view's top (top 480 for the 1440-high example
            // with offset 0); a negative offset centers it.
            if (viewOffset >= 0) {
                viewPort.top = viewHeight - viewOffset - newH;
            } else {
                viewPort.top = (int) ((viewHeight - viewPort.bottom) / 2 + 0.5);
            }
            // When the ratio is not exactly the view's own height:width, the viewport moves down
            // by the navigation bar height.
            if (this.previewRatio != null
                    && (this.previewRatio.x * 1.0 / this.previewRatio.y
                    != viewHeight * 1.0 / viewWidth)) {
                viewPort.top -= AppStorageUtils.getNavigationBarHeight(getContext());
            }

            // Centered horizontally; a viewport wider than the view gets a negative left.
            viewPort.left = (int) ((viewWidth - viewPort.right) / 2 + 0.5);
        } else {
            // The focus area, given in top-origin view coordinates, is used as it is, with its top
            // converted to the bottom-origin convention.
            viewPort.left = this.focusArea.left;
            viewPort.top = viewHeight - this.focusArea.top -
                    this.focusArea.height();
            viewPort.right = this.focusArea.width();
            viewPort.bottom = this.focusArea.height();
        }

        if (null != stateListener) {
            FilterRect callbackRect = new FilterRect();
            callbackRect.left = viewPort.left;
            // The listener gets the viewport back in top-origin coordinates: y = viewHeight - top
            // - height.
            callbackRect.top = viewHeight - viewPort.top - viewPort.bottom;
            callbackRect.right = viewPort.right;
            callbackRect.bottom = viewPort.bottom;
            Logger.info(TAG, String.format(Locale.CHINESE, "call back View port: x=%d, y=%d, width=%d, height=%d",
                    callbackRect.left,
                    callbackRect.top,
                    callbackRect.right,
                    callbackRect.bottom));
            stateListener.onViewPortChanged(callbackRect);
        }

        Logger.info(TAG, String.format(Locale.CHINESE, "View port: x=%d, y=%d, width=%d, height=%d",
                viewPort.left,
                viewPort.top,
                viewPort.right,
                viewPort.bottom));

        // The renderer gets both the placement and the cropped size; viewPort is stored even
        // without a renderer, so touch tests still work.
        if (renderSurface != null) {
            renderSurface.setViewPort(viewPort);
            setPreviewSize(finalWidth, finalHeight);
        }

        this.viewPort = viewPort;
    }

    public boolean triggerTorch() {
        if (null == cameraController) return false;
        // Fires only when the stored flash status equals Flash.ON's string value and the back
        // camera is active. The torch then turns on and is set to OFF one second later through
        // postDelayed, while true is returned at once.
        if (!Flash.ON.getStringValue().equals(flashStatus) || cameraController.getFacing() != Facing.BACK) {
            return false;
        }
        if (Flash.ON.getStringValue().equals(flashStatus)
                && cameraController.getFacing() == Facing.BACK) {
            cameraController.setFlash(Flash.TORCH);
        }

        postDelayed(new Runnable() {
            @Override
            public void run() {
                cameraController.setFlash(Flash.OFF);
            }
        }, 1000);

        return true;
    }

    public boolean startCapture() {
        if (isCameraAvailable()) {

            // While capturing, the dynamic components get audioEnabled; stopCapture passes true
            // instead.
            if (dynamicEnabled) {
                renderSurface.setDynamicComponents(audioEnabled);
            }

            // The remembered watermark is reapplied only when watermarks are enabled in storage
            // and no collage is set; otherwise it is cleared for this capture.
            if (AppStorageUtils.isWatermarkEnabled(context) && this.collage == null) {
                if (watermark != null) {
                    setWaterMark(watermark);
                }
            } else {
                setWaterMark(null);
            }

            renderSurface.startDefaultCapture();
            captureReady = false;
            return true;
        }

        return false;
    }

    public void stopCapture() {
        if (null == cameraController || null == renderSurface) {
            return;
        }

        if (dynamicEnabled) {
            renderSurface.setDynamicComponents(true);
        }

        // Clearing the watermark on the renderer keeps the field, so the next startCapture can
        // apply it again.
        setWaterMark(null);
        renderSurface.stopCapture();
    }


    public void startRecordingWithTime() {
        long time = System.currentTimeMillis();
        // The frame file path is built from the current time in milliseconds.
        String mTempImagePath = AppStorageUtils.getTempImagePath(context,
                time);
        renderSurface.saveFrameToFile(mTempImagePath);
    }

    public void finishRecording() {
        renderSurface.resetCaptureStage();
    }

    public void setFitFullView(boolean fillParent) {
        // The viewport is recomputed on the render thread through queueEvent; without a
        // renderSurface only the flag changes, and it takes effect at the next calcViewPort.
        this.fitFullView = fillParent;
        if (null != renderSurface) {
            renderSurface.queueEvent(new Runnable() {
                @Override
                public void run() {
                    calcViewPort();
                }
            });
        }
    }

    public void setEnableStretch(boolean enable) {
        this.enableStretch = enable;
        if (null != renderSurface) {
            renderSurface.queueEvent(new Runnable() {
                @Override
                public void run() {
                    calcViewPort();
                }
            });
        }
    }


    private void setDeviceOrientation(int value) {
        this.deviceOrientation = value;
    }

    public void setOnStateChangeListener(CameraStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void onCameraStart() {
    }

    @Override
    public void onCameraClosed() {
        if (null != stateListener) {
            stateListener.onCameraClosed();
        }
    }

    @Override
    public void onCameraOpened() {
        // cameraReady gates manual focus in handleTouchFocus.
        cameraReady = true;
        if (null != stateListener) {
            stateListener.onCameraReady();
        }
    }

    @Override
    public void onZoomChanged(int offset, int length) {
    }

    @Override
    public void onPreviewSizeReady() {
        if (null != cameraController) {
            // Order matters: preview sizes must be set before calcViewPort, picture sizing reads
            // previewRatio, and cameraFacing must be refreshed before updateCameraRotation uses it
            // for mirroring.
            previewWidth = cameraController.getPreviewWidth();
            previewHeight = cameraController.getPreviewHeight();
            calcPictureSize(cameraController.getPictureWidth(),
                    cameraController.getPictureHeight());
            cameraFacing = cameraController.getCameraId();
            calcViewPort();
            updateCameraRotation();
            // The face region defaults to the central half of the frame in normalised coordinates.
            setFaceRect(new RectF(0.25f, 0.25f, 0.75f, 0.75f));
        }
    }

    /**
     * Applies the same fit as calcViewPort to the largest picture size, in integer math. For max
     * 4000x3000 and ratio (16, 9): 3000*16/9 = 5333 > 4000, so 4000 by 4000*9/16 = 2250, truncated
     * to 2248.
     */
    protected void calcPictureSize(int maxWidth, int maxHeight) {
        if (previewRatio == null
                || previewRatio.x == 0
                || previewRatio.y == 0
                || maxWidth == 0
                || maxHeight == 0) {
            Logger.debug(TAG, "calcViewPort param is error");
            return;
        }

        int w = previewRatio.x, h = previewRatio.y;

        this.pictureHeight = maxHeight;
        this.pictureWidth = maxWidth;
        this.pictureWidth = maxHeight * w / h;
        if (this.pictureWidth > maxWidth) {
            this.pictureWidth = maxWidth;
            this.pictureHeight = maxWidth * h / w;
        }

        if (this.pictureHeight > maxHeight) {
            this.pictureHeight = maxHeight;
            this.pictureWidth = maxWidth;
        }

        this.pictureHeight = this.pictureHeight / 4 * 4;// 保证是4的倍数
        this.pictureWidth = this.pictureWidth / 4 * 4;

        Logger.debug(TAG, "picture size  最高的宽高应该为 : " + this.pictureWidth + "*" + this.pictureHeight);
    }

    @Override
    public void onFlashStateChanged(int photoSourceType) {
    }

    @Override
    public void onPictureTaken(byte[] data) {
        //take photo
        onPhotoData(data);
    }

    protected void onPhotoData(byte[] data) {

    }

    @Override
    public void onFocusPoint(PointF point) {
        // Focus points go to the mapper; a rectangle it later reports through onFocusRect becomes
        // the camera focus area.
        focusController.focusAt(point.x, point.y);
    }

    @Override
    public void onFocusFinished() {
    }

    @Override
    public void onFocusRect(RectF rect) {
        // The int casts truncate the float edges toward zero.
        final Rect focusRect = new Rect((int) rect.left, (int) rect.top,
                (int) rect.right, (int) rect.bottom);

        setFocusArea(focusRect);

    }

    @Override
    public void onPreviewFrame(byte[] data, int width, int height) {
        // Each raw preview frame goes straight to the renderer.
        setImage(data, width, height);
    }

    @Override
    public void onCaptureStart() {

    }

    @Override
    public void onCaptureStop() {

    }


    @Override
    public void onFrameSaved(String fileName) {
        //saved
    }

    /**
     * Callbacks for the host UI; of these, this view itself calls onCameraReady, onCameraClosed
     * and onViewPortChanged.
     */
    public interface CameraStateListener {
        public void onCameraReady();

        public void onZoomChanged(float diff);

        public void onViewPortChanged(FilterRect port);

        public void onFlashChanged(boolean on);

        public void onCameraClosed();

        public void onScreenFlash(boolean on);

        public void setFlashAlpha(float alpha);
    }


    @Override
    public void setWaterMark(Watermark watermark) {
        // Remembers the last non-null watermark but still passes null on to the renderer, so
        // clearing it for a capture does not lose it.
        if (watermark != null && watermark != this.watermark) {
            this.watermark = watermark;
        }
        super.setWaterMark(watermark);
    }
}
