/*
 * Base of the camera engines: it holds the state they share (session type, preview and picture
 * sizes, facing, orientations, focus support, preview and switch flags) and declares every
 * operation a host may call. Subclasses fill these fields as a camera opens, and the getters here
 * read them back unchanged. The one calculation done here is the picture rotation in
 * setDeviceOrientation. It reads mFacing and mCameraOrientation, so it gives a useful result only
 * after a camera has been chosen and its sensor rotation recorded.
 */
package com.lanrovo.camerabase.base;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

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

import java.io.File;

/**
 * State shared by the camera engines, and the operations a host asks of them. Events go to the
 * CameraCallbacks, preview frames to the GLSurfaceViewListener.
 */
public abstract class CameraController {

    /**
     * Receives the engine's events; the constructor supplies it.
     */
    protected CameraCallbacks mCameraCallbacks;
    /**
     * An optional second receiver of preview size changes, called on the thread that picks the
     * size. Nothing sets it by default.
     */
    protected CameraCallbacks mOnPreviewListener;
    /**
     * Receives the preview frames; the constructor supplies it.
     */
    protected GLSurfaceViewListener mFrameCallback;

    /**
     * Engines start in picture mode until setSessionType or openCamera chooses otherwise.
     */
    protected SessionType mSessionType = SessionType.PICTURE;
    /**
     * The wanted preview aspect, 16 by 9 until setPreviewRatio replaces it.
     */
    protected Point mPreviewRatio = new Point(16, 9);
    protected int mPreviewWidth;
    protected int mPreviewHeight;
    protected Size mPreviewSize;
    protected Size mPictureSize;
    protected int mPicWidth;
    protected int mPicwHeight;

    /**
     * volatile, so a state written on one thread is seen at once by a thread reading
     * getCameraState.
     */
    protected volatile CameraState mCameraState = CameraState.STATE_PREVIEW_STOPPED;
    /**
     * Null until a camera is chosen with setFacing.
     */
    protected Facing mFacing;
    protected Flash mFlash;
    protected Audio mAudio;
    /**
     * The sensor's mounting rotation in degrees; setDeviceOrientation combines it with the device
     * rotation.
     */
    protected int mCameraId;
    protected int mCameraOrientation;
    protected int mDisplayOrientation;
    /**
     * The JPEG rotation in degrees that setDeviceOrientation derives, always in 0..359.
     */
    protected int mPictureOrientation;

    /**
     * volatile, like mCameraState, so these flags are seen across threads without locking.
     */
    protected volatile boolean mPreviewStart = false;
    protected volatile boolean mIsSwitching = false;
    protected boolean mSupportFocusArea = false;
    protected boolean mSupportFocusMeteringArea = false;
    /**
     * These three flags start false and are read back unchanged by the isSupport getters.
     */
    protected boolean mSupportAutoFocus = false;
    /**
     * When set, a front camera asked for Flash.ON lights its torch instead.
     */
    protected boolean mTorchReplaceON = false;
    protected boolean mSmoothPreview = false;

    public CameraController(CameraCallbacks cameraCallbacks, GLSurfaceViewListener frameCallback) {
        mCameraCallbacks = cameraCallbacks;
        mFrameCallback = frameCallback;
    }

    public boolean isSupportAutoFoucs() {
        return mSupportAutoFocus;
    }

    public boolean isSupportFocusArea() {
        return mSupportFocusArea;
    }

    public boolean isSupportFocusMeteringArea() {
        return mSupportFocusMeteringArea;
    }

    /**
     * The screen rotation in degrees (0, 90, 180 or 270).
     */
    public void setDisplayOrientation(int displayOrientation) {
        mDisplayOrientation = displayOrientation;
    }

    /**
     * The device rotation in degrees, rounded to 0, 90, 180 or 270. It turns into the JPEG rotation
     * as Camera.Parameters.setRotation documents it: front (sensor - device), back (sensor + device).
     */
    public void setDeviceOrientation(int deviceOrientation) {
        // Front example: sensor 270, device 90 gives (270 - 90 + 360) % 360 = 180. The +360 keeps
        // a negative difference in range, e.g. sensor 90, device 270 gives 180, not -180.
        if (mFacing == Facing.FRONT) {
            mPictureOrientation = (mCameraOrientation - deviceOrientation + 360) % 360;
        } else {
            // Back example: sensor 90, device 270 gives (90 + 270) % 360 = 0. A null mFacing also
            // lands here.
            mPictureOrientation = (mCameraOrientation + deviceOrientation) % 360;
        }
    }

    public void setSmoothPreview(boolean smoothPreview) {
        mSmoothPreview = smoothPreview;
    }

    public CameraState getCameraState() {
        return mCameraState;
    }

    public Facing getFacing() {
        return mFacing;
    }

    public int getCameraOrientation() {
        return mCameraOrientation;
    }

    public int getCameraId() {
        return mCameraId;
    }

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    public int getPictureWidth() {
        return mPicWidth;
    }

    /**
     * Reads mPicwHeight, the field the picture height is kept in.
     */
    public int getPictureHeight() {
        return mPicwHeight;
    }

    public abstract void openCamera(SessionType sessionType);

    public abstract void closeCamera();

    public abstract void startPreview();

    public abstract void stopPreview();

    public abstract void reStartCamera();

    public abstract void switchCamera();

    public abstract void setSessionType(SessionType sessionType);

    public abstract void setFacing(Facing facing);

    public abstract void setZoom(float zoom, PointF[] points, boolean notify);

    public abstract void setExposureCorrection(float value, float[] bounds, PointF[] fingers, boolean notify);

    public abstract void setFlash(Flash flash);

    public abstract void setWhiteBalance(WhiteBalance whiteBalance);

    public abstract void setHdr(Hdr hdr);

    public abstract void setAudio(Audio audio);

    public abstract void setVideoQuality(VideoQuality videoQuality);

    public abstract void capturePicture();

    public abstract void startRecordVideo(File videoFile);

    public abstract void endRecordVideo();

    public abstract void manualFocus(float x, float y);

    /**
     * rect is in the camera's -1000..1000 area space.
     */
    public abstract void setFocusArea(Rect rect);

    public abstract void autoFocus();

    public abstract void cancleAutoFocus();

    public abstract void setPlaySounds(boolean playSounds);

    public abstract boolean isSwitchingCamera();

    public abstract boolean needAutoFocusCall();

    public abstract boolean isFlashSupport();

    public abstract boolean isFlashModeSupport(Flash flash);

    public abstract void setCameraState(CameraState cameraState);

    public abstract void setPreviewRatio(Point ratio);

    public abstract void onBufferAvailable(byte[] data);
}
