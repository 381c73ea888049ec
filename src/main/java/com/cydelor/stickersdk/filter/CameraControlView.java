/*
 * Camera view that turns a still photo or a screen capture into a face-processed picture and
 * reports the result through CaptureCallback. takePicture arms a capture. updateImageOrientation
 * then either requests a still from the camera or starts a screen capture after an optional flash
 * delay. onPhotoData decodes, downscales and center-crops the photo bytes, converts them to NV21
 * and calls processFacePicture. Face data arrives through onDetect2D and onDetect3D and is cached
 * in fields. processFacePicture copies those fields, maps them into the decoded image's
 * coordinates and hands everything to the render controller.
 */
package com.cydelor.stickersdk.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;

import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.camerabase.options.Flash;
import com.lanrovo.render.engine.callback.PictureSavedCallback;
import com.cydelor.appprefs.BitmapUtil;
import com.cydelor.appprefs.DeviceUtil;
import com.cydelor.common.utils.Logger;
import com.cydelor.mediabridgelib.bean.Collage;
import com.cydelor.mediabridgelib.detect.DetectUtils;
import com.cydelor.stickersdk.util.NativeUtil;

import java.util.Collections;
import java.util.List;

public class CameraControlView extends CameraModuleView {
    private static final String TAG = "CameraControlView";

    /**
     * True only between startRecord and stopRecord. While it is set, onDetect2D raises faceNum to
     * the largest face count seen.
     */
    private boolean faceNumLocked;

    public interface CaptureCallback {
        public void onCaptured(String savedPath, float aspectRatio);
    }

    /**
     * Receiver for the current capture; takePicture replaces it, and every result path reports
     * through it if it is non-null.
     */
    CaptureCallback captureCallback;

    /**
     * Picture size chosen by setPictureSize and written into the camera parameters.
     */
    private int pictureWidth2 = 0;
    private int pictureHeight2 = 0;
    /**
     * Last size given to setPreviewSize, reapplied by restartPreview.
     */
    protected int previewWidth2;
    protected int previewHeight2;
    private int style = 1;

    /**
     * Latest detector output, held by reference and overwritten on every detection callback.
     * processFacePicture reads these fields at capture time.
     */
    private float[][] facePoints = null;
    private float[][] faceLandmarks;
    private float[][] faceMesh;
    private float[][] faceExtras;
    private float[] extraParams = null;

    /**
     * Face count of the last processed picture or, while recording, the maximum seen. takePicture
     * and startRecord reset it to 0.
     */
    private int faceNum = 0;

    public CameraControlView(Context context) {
        this(context, null);
    }

    public CameraControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void takePicture(CaptureCallback callback) {
        faceNum = 0;
        captureHandled = false;
        this.captureCallback = callback;
        // Capture starts only when a controller exists and both cameraReady and captureReady are
        // set. Otherwise nothing starts and the callback is not called from here.
        if (cameraController != null && this.cameraReady && this.captureReady) {
            try {
                updateImageOrientation();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(TAG, "capture error!!!");
                // If arming throws, the caller still gets a null path with the picture aspect
                // ratio and is not left waiting.
                if (captureCallback != null) {
                    captureCallback.onCaptured(null, pictureWidth * 1.0f / pictureHeight);
                }
            }
        }
    }

    public void initCamera() {
        // True means a front camera with flash on, so the listener is told to show a screen flash.
        // Otherwise it is told to hide it.
        if (addSurfaceView()) {
            if (stateListener != null) {
                stateListener.onScreenFlash(true);
            }
        } else {
            if (stateListener != null) {
                stateListener.onScreenFlash(false);
            }
        }
    }

    @Override
    protected void onPhotoData(final byte[] data) {
        try {
            stopPreview();
            // A front flash keeps the screen flash on. Otherwise the flash overlay drops to half
            // alpha and is cleared 100 ms later on the UI handler.
            if (addSurfaceView()) {
                if (stateListener != null) {
                    stateListener.onScreenFlash(true);
                }
            } else {
                if (stateListener != null) {
                    stateListener.setFlashAlpha(0.5f);
                }
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (stateListener != null) {
                            stateListener.onScreenFlash(false);
                        }
                    }
                }, 100);
            }
            Logger.info(TAG, "视频给出的推荐视频分辨率 :" + targetWidth + "p[ <480p 1024  <720 1200  >=720 1600] ");
            // Caps the decoded area by the recommended video width. For example, targetWidth 540
            // gives 1200, so images larger than 1200*1200 = 1,440,000 pixels are downscaled.
            int pictureMax = targetWidth < 480 ? 1024 : targetWidth < 720 ? 1200 : 1600;
            Logger.info(TAG, "该设备拍照支持 最大为:" + pictureMax + "*" + pictureMax);
            Bitmap bitmap;
            int decodeW, decodeH;
            {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // A bounds-only decode reads the dimensions without allocating pixels.
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, opt);
                decodeW = opt.outWidth;
                decodeH = opt.outHeight;
                Logger.info(TAG, "拍照图片原始 size  : " + decodeW + "*" + decodeH);
                // The test compares area, not each side, so 1600x900 passes under a 1200 cap
                // (1,440,000 is not greater than 1,440,000).
                if ((decodeW * decodeH) > (pictureMax * pictureMax)) {
                    bitmap = BitmapUtil.decodeBitmap(data, pictureMax, pictureMax, DetectUtils.IMAGE_ORIENT);
                    if (bitmap != null) {
                        decodeW = bitmap.getWidth();
                        decodeH = bitmap.getHeight();
                        Logger.info(TAG, "宽高乘积过大,进行压缩后  size  : " + decodeW + "*" + decodeH + "重新计算 Final Size >>>>>>>>");
                        // After downscaling, the final picture size is recomputed from the new
                        // dimensions before the crop check below.
                        calculateFinalSize(decodeW, decodeH);
                    }
                } else {
                    bitmap = BitmapUtil.decodeBitmap(data, decodeW, decodeH, DetectUtils.IMAGE_ORIENT);
                }
            }
            // Center-crops to pictureWidth x pictureHeight only when the image is at least that
            // large in both dimensions; a smaller image keeps its decoded size. Example: 1600x1200
            // decoded against a 1600x900 target gives offsets 0 and 300, so the crop starts at
            // (0,150).
            if (decodeW != pictureWidth || decodeH != pictureHeight) {
                int offsetX = decodeW - pictureWidth;
                int offsetY = decodeH - pictureHeight;
                if (offsetX >= 0 && offsetY >= 0) {
                    Logger.info(TAG, "需要裁剪 : " + decodeW + "*" + decodeH + ">>>>>>>>>>>>>>>" + pictureWidth + "*" + pictureHeight);
                    Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, offsetX / 2, offsetY / 2,
                             pictureWidth, pictureHeight);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    if (croppedBitmap != null) {
                        decodeW = croppedBitmap.getWidth();
                        decodeH = croppedBitmap.getHeight();
                    }
                    bitmap = croppedBitmap;
                }
            }
            // NV21 stores a full Y plane plus an interleaved VU plane a quarter its size, hence
            // width*height*3/2 bytes. The size uses the post-crop dimensions.
            byte[] nv21Buf = new byte[decodeW * decodeH * 3 / 2];
            NativeUtil.bitmapToNv21(bitmap, nv21Buf);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            // audioEnabled is passed as the mirror flag; setSaveMirror writes that same field.
            processFacePicture(nv21Buf, decodeW, decodeH, this.audioEnabled, new PictureSavedCallback() {
                @Override
                public void onPictureSaved(String param) {
                    if (captureCallback != null) {
                        captureCallback.onCaptured(param, pictureWidth * 1.0f / pictureHeight);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "onPictureTaken 处理过程出现异常:");
            // Any failure while decoding or processing reports a null path with aspect ratio 0.
            if (captureCallback != null) {
                captureCallback.onCaptured(null, 0);
            }
        }
    }

    @Override
    public void beginRecording() {
        stopPreview();
        if (addSurfaceView()) {
            initCamera();
        }
        // Recording starts after the preview stops, and after camera init when a front flash is
        // active.
        startRecordingWithTime();
    }

    @Override
    public void endRecording() {
        if (renderController != null) {
            // The recorder is reset only while recording. The watermark is cleared whenever a
            // render controller exists. The preview then restarts and captureReady is set so
            // another capture can begin.
            if (recording) {
                renderController.resetRecorder(true);
            }
            setWaterMark(null);
        }
        startPreview();
        captureReady = true;
    }

    @Override
    public void onCaptureSaved(String param) {
        // This is the screen-capture result path: capture is stopped before the callback receives
        // the saved path, with aspect ratio 0.
        stopCapture();
        if (captureCallback != null) {
            captureCallback.onCaptured(param, 0);
        }
    }

    public void setSaveMirror(boolean mir) {
        this.audioEnabled = mir;
    }

    @Override
    public synchronized void startPreview() {
        super.startPreview();
        // Only normal capture mode becomes ready when the preview starts; in other modes
        // captureReady is left as it was.
        if (captureMode == CaptureMode.CAPTURE_MODE_NORMAL) {
            captureReady = true;
        }
    }

    public boolean addSurfaceView() {
        // True only for the front camera with flash status equal to the on value. Callers use it
        // to drive the screen-flash overlay.
        if (cameraController != null && cameraController.getFacing() == Facing.FRONT) {
            if (Flash.ON.getStringValue().equals(flashStatus)){
                return true;
            }
        }
        return false;
    }

    public void restartPreview() {
        this.setPreviewSize(previewWidth2, previewHeight2);
    }

    protected void updateImageOrientation() {
        boolean hasExtra = addSurfaceView();
        if (hasExtra) {
            if (stateListener != null) {
                stateListener.setFlashAlpha(1f);
            }
        }
        switch (captureMode) {
            case CAPTURE_MODE_NORMAL: {
                // Front camera with a screen flash waits 500 ms after the overlay goes to full
                // alpha; otherwise the still is requested at once.
                long  delay = (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT && hasExtra) ? 500 : 0;
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (cameraController != null) {
                            try {
                                cameraController.capturePicture();
                                // Cleared only when capturePicture returns normally; startPreview
                                // in normal mode and endRecording set it again.
                                captureReady = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.error(TAG, "takePicture exception :");
                            }
                        }
                    }

                }, delay);

                break;
            }

            case CAPTURE_MODE_SCREEN: {
                // triggerTorch is always called because it is evaluated first. The capture is
                // delayed 1000 ms when it returns true or a screen flash is in use, otherwise it
                // starts at once.
                long reSetDelay = (triggerTorch() || hasExtra) ? 1000 : 0;

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startCapture();
                    }
                }, reSetDelay);
                break;
            }
            default:
                break;
        }

    }

    public void updateCameraRotation() {
        if (renderController != null) {
            renderController.updateCameraRotation();
        }
    }

    private void setPictureSize(Camera.Parameters params) {
        int targetSize = 720;
        Point ratio = previewRatio;
        if (params != null && ratio != null && ratio.y > 0 && ratio.x > 0) {

            Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int w = display.getWidth();
            int h = display.getHeight();

            // The default target is 720. The screen width replaces it when the screen is at most
            // 720 wide or targetWidth is at least 720.
            if (w <= 720 || targetWidth >= 720) {
                targetSize = w;
            }
            Logger.info(TAG, "获取拍照分辨率 : 设置一个目标 :" + targetSize + "p");

            List<Camera.Size> sizes = params.getSupportedPictureSizes();
            // Both search passes below keep the last match they see, so the result depends on this
            // sort order.
            Collections.sort(sizes, sizeComparator);
            Camera.Size size = null;
            float screenRatio = (float) (1.0D * h / w);
            // On this device model with the back camera, the camera's current picture size is kept
            // unchanged.
            if (DeviceUtil.getModel().equals("SGH_T999") && cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                Camera.Size p = params.getPictureSize();
                pictureWidth2 = p.width;
                pictureHeight2 = p.height;
            } else {

                // First pass: keeps the last sorted size whose height reaches the target and whose
                // ratio is within 0.01 of the current preview ratio. Example: a 1280x720 preview
                // gives 1.778, so 1920x1080 qualifies at target 720.
                for (Camera.Size size1 : sizes) {
                    Logger.debug(TAG, "supportedPictureSizes width = " + size1.width +
                            "  height = " + size1.height);
                    float pictureRatio = 1.0f * size1.width / size1.height;
                    float previewRatio = 1.0f * this.cameraController.getPreviewWidth() / this.cameraController.getPreviewHeight();
                    float deltaRatio = Math.abs(pictureRatio - previewRatio);
                    if (size1.height >= targetSize && deltaRatio <= 0.01f) {
                        size = size1;
                    }
                }

                if (size == null) {
                    // The first size is taken unconditionally. Each later size then replaces it
                    // when its height reaches the target and its width is at least height times
                    // screenRatio.
                    for (Camera.Size size2 : sizes) {
                        if (size != null && (size2.height < targetSize || !(size2.width >= size2.height * screenRatio))) {
                            continue;
                        }
                        size = size2;
                    }
                }

                if (size == null) {
                    Logger.error(TAG, "choose mPictureSize error,获取不到合适的picture size,直接从支持的size中取中间的");
                    size = sizes.get(sizes.size() / 2);
                }

                pictureWidth2 = size.width;
                pictureHeight2 = size.height;
            }
            params.setPictureSize(pictureWidth2, pictureHeight2);
            Logger.info(TAG, "setPictureSize " + pictureWidth2 + "*" + pictureHeight2);
        } else {
            Logger.error(TAG, "setPictureSize null==params");
        }
    }

    @Override
    public void setPreviewSize(int w, int h) {
        // Stored before delegating so restartPreview can reapply the same size.
        previewWidth2 = w;
        previewHeight2 = h;
        super.setPreviewSize(w, h);
    }

    public void processFacePicture(byte[] nv21Buf, int decodeW, int decodeH, final boolean isMirror, PictureSavedCallback callback) {
        // Each detector array is deep-copied, and its x,y pairs are mapped from the detectWidth x
        // detectHeight space into decodeW x decodeH. The scale keeps aspect ratio and centers the
        // result, and the cached originals stay untouched. Example: a 360x640 detection mapped
        // into 720x1280 doubles every coordinate.
        float[][] pointsTransed = null;
        if (facePoints != null) {
            pointsTransed = copyPoints2D(facePoints);
            // faceNum becomes the face count of the latest 2D detection at capture time.
            faceNum = facePoints.length;
            Logger.info("FaceNum", "processPic " + faceNum);
            Matrix matrix = new Matrix();
            RectF src = new RectF(0, 0, detectWidth, detectHeight);
            RectF dst = new RectF(0, 0, decodeW, decodeH);
            Logger.info(TAG, "" + detectWidth + "*" + detectHeight + "   >>> " + decodeW + "*" + decodeH);
            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

            float[] s = new float[2];
            float[] t = new float[2];

            for (int idx = 0; idx < facePoints.length; idx++) {
                // Rows too short for getFaceCountNum() x,y pairs stay as copied, in detector
                // coordinates.
                if (facePoints[idx] != null && facePoints[idx].length >= DetectUtils.getFaceCountNum() * 2) {
                    for (int i = 0; i < DetectUtils.getFaceCountNum(); i++) {
                        s[0] = facePoints[idx][i * 2];
                        s[1] = facePoints[idx][i * 2 + 1];
                        matrix.mapPoints(t, s);
                        pointsTransed[idx][i * 2] = t[0];
                        pointsTransed[idx][i * 2 + 1] = t[1];
                    }
                }
            }
        }

        float[][] k106Transed = null;
        if (faceLandmarks != null) {
            k106Transed = copyPoints2D(faceLandmarks);
            Matrix matrix = new Matrix();
            matrix.setRectToRect(new RectF(0, 0, detectWidth, detectHeight),
                    new RectF(0, 0, decodeW, decodeH), Matrix.ScaleToFit.CENTER);

            float[] s = new float[2];
            float[] t = new float[2];
            for (int idx = 0; idx < faceLandmarks.length; idx++) {
                // Only the first 66 points (132 floats) are mapped; any further values stay in
                // detector coordinates.
                if (faceLandmarks[idx] != null && faceLandmarks[idx].length >= 132) {
                    for (int i = 0; i < 66; i++) {
                        s[0] = faceLandmarks[idx][i * 2];
                        s[1] = faceLandmarks[idx][i * 2 + 1];
                        matrix.mapPoints(t, s);
                        k106Transed[idx][i * 2] = t[0];
                        k106Transed[idx][i * 2 + 1] = t[1];
                    }
                }
            }
        }

        float[][] k198Transed = null;
        if (faceMesh != null) {
            k198Transed = copyPoints2D(faceMesh);
            Matrix matrix = new Matrix();
            matrix.setRectToRect(new RectF(0, 0, detectWidth, detectHeight),
                    new RectF(0, 0, decodeW, decodeH), Matrix.ScaleToFit.CENTER);

            float[] s = new float[2];
            float[] t = new float[2];
            for (int idx = 0; idx < faceMesh.length; idx++) {
                // Mesh rows hold triples. x and y go through the matrix, while the third value is
                // scaled by decodeW/detectWidth alone; with detectWidth 360 and decodeW 720 it
                // doubles. Only the first 66 triples (198 floats) are mapped.
                if (faceMesh[idx] != null && faceMesh[idx].length >= 198) {
                    for (int i = 0; i < 66; i++) {
                        s[0] = faceMesh[idx][i * 3];
                        s[1] = faceMesh[idx][i * 3 + 1];
                        matrix.mapPoints(t, s);
                        k198Transed[idx][i * 3] = t[0];
                        k198Transed[idx][i * 3 + 1] = t[1];
                        k198Transed[idx][i * 3 + 2] = faceMesh[idx][i * 3 + 2] * decodeW / detectWidth;
                    }
                }
            }
        }

        float[][] segExtraTransed = null;
        if (faceExtras != null) {
            segExtraTransed = copyPoints2D(faceExtras);
            Matrix matrix = new Matrix();
            matrix.setRectToRect(new RectF(0, 0, detectWidth, detectHeight),
                    new RectF(0, 0, decodeW, decodeH), Matrix.ScaleToFit.CENTER);

            float[] s = new float[2];
            float[] t = new float[2];
            for (int idx = 0; idx < faceExtras.length; idx++) {
                if (faceExtras[idx] != null && faceExtras[idx].length > 0) {
                    // Extras are mapped pair by pair across the whole row; an odd trailing value
                    // stays as copied.
                    for (int i = 0; i < faceExtras[idx].length / 2; i++) {
                        s[0] = faceExtras[idx][i * 2];
                        s[1] = faceExtras[idx][i * 2 + 1];
                        matrix.mapPoints(t, s);
                        segExtraTransed[idx][i * 2] = t[0];
                        segExtraTransed[idx][i * 2 + 1] = t[1];
                    }
                }
            }
        }
        // The front camera passes the caller's mirror flag; the back camera always passes true.
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            renderController.processPicture(nv21Buf, decodeW, decodeH,
                    isMirror, pointsTransed, k106Transed, k198Transed, segExtraTransed,
                    extraParams, callback);
        } else {
            renderController.processPicture(nv21Buf, decodeW, decodeH,
                    true, pointsTransed, k106Transed, k198Transed, segExtraTransed,
                    extraParams, callback);
        }
    }

    //拷贝faceLandmarks的数据
    private float[][] copyPoints2D(float[][] faceLandmarks) {
        float[][] pointsTransed = null;
        if (faceLandmarks == null) {
            pointsTransed = null;
        } else {
            pointsTransed = new float[faceLandmarks.length][];
            for (int k = 0; k < faceLandmarks.length; k++) {
                // Each row gets its own array, so mapping into the copy leaves the detector's
                // arrays unchanged.
                pointsTransed[k] = new float[faceLandmarks[k].length];
                System.arraycopy(faceLandmarks[k], 0, pointsTransed[k], 0, faceLandmarks[k].length);
            }

        }
        return pointsTransed;
    }


    @Override
    public void onDetect2D(float[][] facePoints, float[][] faceVector, float[][] faceLandmarks, float[][] faceEyeCenterPoints) {
        super.onDetect2D(facePoints, faceVector, faceLandmarks, faceEyeCenterPoints);
        // Only the reference is stored here; processFacePicture makes the copy at capture time.
        this.facePoints = facePoints;
        // Only while recording with a recorder present, faceNum tracks the largest face count. For
        // example, frames with 1, 3 and 2 faces leave it at 3.
        if (faceNumLocked && videoRecorder != null && facePoints != null) {
            if (facePoints.length > faceNum) {
                faceNum = facePoints.length;
            }
        }
    }

    @Override
    public void onDetect3D(float[][] cores, float[][] k106LandMark2D, float[][] extraK106LandMark2D, float[] headPosition) {
        // Stored by reference in parameter order: cores to faceLandmarks, k106LandMark2D to
        // faceMesh, extraK106LandMark2D to faceExtras, headPosition to extraParams.
        this.faceLandmarks = cores;
        this.faceMesh = k106LandMark2D;
        this.faceExtras = extraK106LandMark2D;
        this.extraParams = headPosition;
    }

    public void setBrightNess(float brightness) {
        renderController.setBrightNess(brightness);
    }

    public void calcViewPort() {
        try {
            // Reapplies the stored flash status; any exception from parsing or applying it is
            // ignored.
            if (!TextUtils.isEmpty(flashStatus)) {
                setFlashMode(Flash.fromValue(flashStatus));
            }
        } catch (Exception e) {
        }
    }

    public void setStyle(int style) {
        this.style = style;
        if (renderController == null) {
            return;
        }

        // Styles 0 and 1 restore the -1,-1 output size at 30 fps. Style 3 sets 240x240 at 30 fps.
        // Style 2 sets -1,-1 at 15 fps. Any other value only updates the stored style.
        if (style == 1 || style == 0) {
            resetOutputSize();
        } else if (style == 3) {
            renderController.setOutputSize(240, 240);
            renderController.setVideoFPS(30);
        } else if (style == 2) {
            renderController.setOutputSize(-1, -1);
            renderController.setVideoFPS(15);
        }
    }

    public void resetOutputSize() {
        if (renderController != null) {
            renderController.setOutputSize(-1, -1);
            renderController.setVideoFPS(30);
        }
    }

    public void setCollage(Collage collage) {
        this.collage = collage;
        if (renderController != null) {
            renderController.setCollage(collage);
        }
    }

    @Override
    public void startRecord(String path) {
        if (cameraController != null && this.cameraReady) {
            // Nothing happens unless a controller exists and the camera is ready. Otherwise
            // faceNum restarts at 0 and is locked so onDetect2D tracks its maximum during
            // recording.
            super.startRecord(path);
            faceNum = 0; // 设置人脸数默认为0
            faceNumLocked = true;
        }
    }

    @Override
    public void stopRecord() {
        super.stopRecord();
        // The lock is released, but faceNum keeps its recorded maximum for getFaceNum.
        faceNumLocked = false;
    }

    public int getFaceNum() {
        Logger.info("FaceNum", "获取人脸数量：" + faceNum);
        return faceNum;
    }

    public void setBgmVolume(float volume){
        if (renderController != null){
            renderController.setBgmVolume(volume);
        }
    }

    public void releaseOutput(){
        renderController.releaseOutput();
    }
}
