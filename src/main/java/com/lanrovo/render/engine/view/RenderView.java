package com.lanrovo.render.engine.view;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.lanrovo.render.engine.callback.StickerCallback;
import com.lanrovo.render.engine.component.ComponentType;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.detect.DetectUtils;
import com.cydelor.mediabridgelib.detect.IDetectCallback;
import com.cydelor.mediabridgelib.detect.IDetectInterface;
import com.cydelor.mediabridgelib.encoder.IEncodeInterface;
import com.cydelor.stickersdk.filter.MpegEncoder;

/**
 * A view that shows frames through a RenderSurface. Each frame it is given goes through the face
 * tracker first and then, with the faces found, to the surface. It records through the surface's
 * encoder, and a screen capture runs as: capture start, beginRecording, the saved frame
 * (onCaptureSaved), capture stop, endRecording.
 */
public abstract class RenderView extends FrameLayout implements IDetectCallback {
    private static final String TAG = "RenderView";

    protected Context context;
    protected RenderSurface renderSurface;
    protected RenderController renderController;
    protected IEncodeInterface videoRecorder;
    protected Handler uiHandler = new Handler(Looper.getMainLooper());
    protected boolean dynamicEnabled;
    protected volatile boolean recording;
    protected boolean captureHandled;
    protected int detectWidth;
    protected int detectHeight;

    private StickerCallback stickerCallback;
    private RenderSurface.FrameCaptureListener captureListener;
    private boolean detecting;
    // The faces of the last frame, as the tracker reports them.
    private float[][] marks;
    private float[][] eulerAngles;
    private float[][] marks66;
    private float[][] marks3D;
    private float[][] translates;
    private float[] scales;

    public RenderView(Context context) {
        this(context, null);
    }

    public RenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Creates the surface with its encoder. editor: a still picture is edited instead of camera
     * frames; components: the render chain; dynamic: the chain may change while capturing.
     */
    public void initRenderView(boolean editor, ComponentType[] components, boolean dynamic,
                               StickerRenderCallback callback) {
        renderSurface = new RenderSurface(getContext());
        renderSurface.setEditor(editor);
        renderSurface.setComponents(components, components != null);
        videoRecorder = new MpegEncoder();
        renderSurface.setEncoder(videoRecorder);
        renderController = new RenderController(renderSurface);
        dynamicEnabled = dynamic;
        stickerCallback = callback;
        addView(renderSurface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RenderSurface getRenderSurface() {
        return renderSurface;
    }

    /**
     * An AR sticker package for the faces; null or empty takes the sticker off.
     */
    public void setSticker(String path) {
        renderSurface.setSticker(path, stickerCallback);
    }

    /**
     * A camera frame in NV21. The tracker looks for faces in it (reporting through onDetect2D and
     * onDetect3D) before it is drawn with them.
     */
    public void setImage(byte[] data, int width, int height) {
        detectWidth = width;
        detectHeight = height;
        if (detecting) {
            DetectUtils.getDetectInterface().detectFrame(data, width, height, DetectUtils.FRONTCAMERA,
                    DetectUtils.IMAGE_ORIENT);
        }
        renderSurface.setImage(data, width, height, marks, eulerAngles, marks66, marks3D, translates, scales);
    }

    @Override
    public void onDetect2D(float[][] marks, float[][] eulerAngles, float[][] rawMarks, float[][] rawEulerAngles) {
        this.marks = marks;
        this.eulerAngles = eulerAngles;
    }

    @Override
    public void onDetect3D(float[][] marks66, float[][] marks3D, float[][] translates, float[] scales) {
        this.marks66 = marks66;
        this.marks3D = marks3D;
        this.translates = translates;
        this.scales = scales;
    }

    public void setPreviewSize(int width, int height) {
        renderSurface.setPreviewSize(width, height);
    }

    public void setSurfaceRotation(int rotation, boolean previewMirror, boolean mirror) {
        renderSurface.setRotation(rotation, previewMirror, mirror);
    }

    public void setPreviewRotation(int deviceOrientation, int cameraOrientation) {
        renderController.setRotation(deviceOrientation, cameraOrientation);
        renderController.updateCameraRotation();
    }

    /** The region, 0..1 of the frame, where faces are looked for and beautified. */
    public void setFaceRect(RectF rect) {
        renderSurface.setFaceRect(rect);
    }

    public void setWaterMark(Watermark watermark) {
        renderSurface.setWaterMark(watermark);
    }

    /**
     * The listener hears the capture events; the view goes on with its own capture steps.
     */
    public void setFrameCaptureListener(final RenderSurface.FrameCaptureListener listener) {
        captureListener = new RenderSurface.FrameCaptureListener() {
            @Override
            public void onCaptureStart() {
                listener.onCaptureStart();
                beginRecording();
            }

            @Override
            public void onFrameSaved(String path) {
                listener.onFrameSaved(path);
                onCaptureSaved(path);
            }

            @Override
            public void onCaptureStop() {
                listener.onCaptureStop();
                endRecording();
            }
        };
        renderSurface.setFrameCaptureListener(captureListener);
    }

    /**
     * Sets the tracker up for frames whose shorter side is targetWidth; editor: it tracks still
     * pictures.
     */
    public void updateTargetWidth(int targetWidth, boolean editor) {
        DetectUtils.getDetectInterface().init(context, targetWidth, editor);
    }

    /** The picture size for a camera picture of at most maxWidth x maxHeight. */
    public void calculateFinalSize(int maxWidth, int maxHeight) {
        calcPictureSize(maxWidth, maxHeight);
    }

    protected abstract void calcPictureSize(int maxWidth, int maxHeight);

    public void onResume() {
        if (renderSurface.encoder == null) {
            videoRecorder = new MpegEncoder();
            renderSurface.setEncoder(videoRecorder);
        }
        renderSurface.onResume();
        IDetectInterface detector = DetectUtils.getDetectInterface();
        detector.setDetectCallBack(this);
        detector.startDetect();
        detecting = true;
    }

    public void onPause() {
        detecting = false;
        DetectUtils.getDetectInterface().stopDetect();
        renderSurface.onPause();
    }

    /** Frees the surface's pictures and encoder; onResume makes a new encoder. */
    public void releaseRender() {
        renderSurface.releaseResources();
    }

    public void startRecord(String path) {
        recording = true;
        renderSurface.startRecording(path);
    }

    public void stopRecord() {
        recording = false;
        renderSurface.stopRecording();
    }

    /** A screen capture has started. */
    public void beginRecording() {
    }

    /** A screen capture has stopped. */
    public void endRecording() {
    }

    /** A screen capture saved its frame at path. */
    public void onCaptureSaved(String path) {
    }

    /**
     * Hears how far a sticker has been applied.
     */
    public class StickerRenderCallback implements StickerCallback {
        @Override
        public void onProgress(int progress) {
            Log.d(TAG, "sticker progress " + progress);
        }
    }
}
