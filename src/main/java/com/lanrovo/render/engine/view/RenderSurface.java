/*
 * A GLSurfaceView acts as its own renderer and drives a RenderEngine that applies filters, beauty,
 * stickers and watermarks to either NV21 camera frames with face landmark arrays or a JPEG decoded
 * to a bitmap. Most public setters store the value in a field and queue the matching engine call
 * with queueEvent, so the engine is only touched on the GL thread. The stored fields let
 * onSurfaceCreated build a new engine and replay the state after onPause releases the old one.
 * onDrawFrame pushes all stored parameters again, feeds the latest frame and renders it, then
 * saves a picture or feeds the video encoder according to captureType before drawing to the
 * screen. setBitmapSync and processBitmapPair block their caller until the surface exists and the
 * queued GL work has finished.
 */
package com.lanrovo.render.engine.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.melnetor.gles.ShaderUtil;
import com.lanrovo.render.engine.EngineLoader;
import com.lanrovo.render.engine.RenderEngine;
import com.lanrovo.render.engine.callback.BitmapCallback;
import com.lanrovo.render.engine.callback.PathCallback;
import com.lanrovo.render.engine.callback.StickerCallback;
import com.lanrovo.render.engine.renderer.ColorAdjustRender;
import com.lanrovo.render.engine.program.FilterDrawer;
import com.lanrovo.render.engine.renderer.WatermarkRender;
import com.lanrovo.render.engine.bean.FacialShapeLevel;
import com.lanrovo.render.engine.bean.StickerSaveInfo;
import com.lanrovo.render.engine.component.ComponentType;
import com.lanrovo.render.engine.component.RenderComponent;
import com.lanrovo.render.engine.filter.FilterRect;
import com.lanrovo.render.engine.util.CropTextureUtil;
import com.lanrovo.render.engine.util.FilterUtil;
import com.lanrovo.render.engine.util.TextureImageSaver;
import com.lanrovo.render.engine.util.TextureImageSaverGlReadPixels;
import com.lanrovo.render.engine.util.YuvUtil;
import com.cydelor.bzmedia.TextureUtil;
import com.cydelor.bzmedia.listener.OnRecorderErrorListener;
import com.cydelor.mediabridgelib.bean.Collage;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.bean.watermark.WatermarkUtil;
import com.cydelor.mediabridgelib.beauty.BeautyReflectUtil;
import com.cydelor.mediabridgelib.encoder.IEncodeInterface;
import com.cydelor.mediabridgelib.encoder.VideoRecorderCallBack;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;
import com.cydelor.mediabridgelib.util.BZFileUtil;
import com.cydelor.mediabridgelib.util.CommonUtil;
import com.cydelor.mediabridgelib.util.ExifUtil;
import com.cydelor.mediabridgelib.util.LogUtil;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Rendering runs in RENDERMODE_WHEN_DIRTY, so a frame is drawn only after requestRender; every
 * setter that should show at once must request a render itself or rely on a later one.
 */
public class RenderSurface extends GLSurfaceView implements SurfaceTexture.OnFrameAvailableListener,
        GLSurfaceView.Renderer {

    private static final String logTag = RenderSurface.class.getSimpleName();

    /**
     * Built in onSurfaceCreated and released and set to null by the queued task in onPause, so
     * every queued task checks it for null before use.
     */
    protected RenderEngine mainEngine = null;
    public IEncodeInterface encoder;
    /**
     * Still-image source; when nv21Data is also set, loadBitmap decodes the NV21 frame instead.
     */
    protected byte[] jpegData = null;
    /**
     * Undecorated bitmap decoded from jpegData; it is decoded again only for a new array or when
     * no bitmap exists yet.
     */
    protected Bitmap cachedBitmap = null;
    private Bitmap maskBitmap;
    /**
     * Beautified copy of the source, or the same object as cachedBitmap when beauty is off; the
     * origin/beauty pair render prefers it over the NV21 frame.
     */
    protected Bitmap beautyBitmap = null;
    /**
     * Volatile because setPreviewSize, setImage and decodeImageSize write these sizes from
     * different threads.
     */
    protected volatile int imageWidth = 0;
    protected volatile int imageHeight = 0;
    private boolean previewMirror = false;
    private boolean mirror = false;
    /**
     * Read by onDrawFrame: false appends a mirror component each frame and keeps the one returned,
     * true removes the kept component.
     */
    private boolean dynamicComponents = true;
    /**
     * Passed to the engine as the filter flip flag on every frame.
     */
    protected boolean loadedFlag;

    private int imageRotation = 0;
    private int deviceRotation = 0;
    private RectF faceRect = null;
    private int filterIndex = 0;
    protected boolean modified = false;
    protected boolean editor = false;
    protected ComponentType[] components = null;
    protected boolean componentsEnabled = false;
    public WeakReference<FrameCaptureListener> frameCaptureListener;
    /**
     * Latest camera frame in NV21 layout; onDrawFrame processes it only when its length is exactly
     * width × height × 3 / 2, for example 1382400 bytes for 1280 × 720.
     */
    protected volatile byte[] nv21Data = null;
    private Matrix tempMatrix = new Matrix();
    /**
     * Each landmark set has a live array used for drawing and a pending copy; restoreMarks copies
     * pending into live, so clearing only the live array lets a later restore bring the data back.
     */
    private float[][] marks = null;
    private float[][] pendingMarks = null;
    private float[][] marks66 = null;
    private float[][] pendingMarks66 = null;
    private float[][] marks3D = null;
    private float[][] pendingMarks3D = null;
    private float[][] transMarks = null;
    private float[][] pendingTransMarks = null;
    private float[][] extraMarks = null;
    private float[][] pendingExtraMarks = null;
    private float[] extraParams = null;
    private float[] pendingExtraParams = null;
    /**
     * Its four fields are passed to glViewport as x, y, width and height, both before rendering
     * and before drawing to the screen.
     */
    private FilterRect viewPort = null;
    private VideoRecorderCallBack recorderCallBack = null;
    SurfaceReadyListener surfaceReadyListener;
    public BitmapPairListener bitmapPairListener;
    private boolean useOutputSize = false;
    private boolean previewMode = true;
    private float[] particles = null;
    private boolean surfaceReady = false;
    private float enlargeEyeStrength;
    private float slimFaceStrength;
    /**
     * Monitor for the completion handshake between the blocking helpers and the GL tasks they
     * queue.
     */
    protected Object encodeLock = new Object();
    /**
     * setBitmapSync and processBitmapPair wait on this monitor until onSurfaceCreated notifies it.
     */
    protected Object surfaceLock = new Object();
    private StickerSaveInfo stickerSaveInfo = null;
    private int picRotate = 0;
    private RenderComponent currentComponent = null;
    private int outWidth = 0;
    private int outHeight = 0;
    /**
     * Values of -1 or 0 mean no override; both must be positive before video and
     * captureFrameToFile use them instead of the texture size.
     */
    private int outputWidth = -1, outputHeight = -1;
    private int videoFps = 30;

    /**
     * Volatile because it is set from caller threads and read on the GL thread; PIC is consumed by
     * one frame, while VIDEO stays set until the encoder is stopped.
     */
    private volatile TYPE captureType = TYPE.NONE;
    private boolean recording;
    private boolean capturing = false;
    private boolean captureSavePic = false;
    /**
     * 0 means the watermark still has to be added for the current capture; the first drawn frame
     * of a capture sets it to 1.
     */
    private int captureStage = 0;
    private String picSavePath;
    /**
     * Crop ratio given to the engine, and the ratio used to convert saved sticker marks and
     * picture size.
     */
    private float aspect = 0.75f;
    /**
     * The engine's transform is enabled only when both this flag and initEnableEffect are true.
     */
    private boolean openEffect = true;
    private boolean initEnableEffect = true;
    private boolean beautifyReady = false;
    /**
     * Created without a looper argument, so it posts to the thread that constructed the view;
     * listener callbacks and the deferred beauty setup run there.
     */
    private Handler mainHandler = new Handler();
    private CropTextureUtil cropper = null;
    protected com.melnetor.listener.PreviewListener previewListener = null;
    /**
     * Default sticker pushed to the engine on every frame by applyEngineParams unless a saved
     * sticker was applied in the same call.
     */
    private String stickerRes = "sticker/-1000.bundle";
    private StickerCallback stickerListener;
    long timestamp = 0;
    FileSavedListener pathCallback = null;
    /**
     * Saver for the current capture; any earlier instance is recycled before a new one is made,
     * and it is set back to null after each file write.
     */
    private TextureImageSaver imageSaver = null;
    private Watermark watermark = null;
    private Filter filter = null;
    private float filterStrength = 0.7f;
    private float vignette = 0.0f;
    private float blur = 0.0f;
    private float brightness = 0.5f;

    /**
     * Single instance shared with the engine: setFacialShapeStrength copies into it instead of
     * replacing it, and its beauty strength gates the CPU beautification in setImage.
     */
    private FacialShapeLevel facialShapeLevel = new FacialShapeLevel();

    /**
     * These start at the ColorAdjustRender defaults so onSurfaceCreated can tell which adjustments
     * were changed.
     */
    private float saturation = ColorAdjustRender.DEFAULT_SATURATION;
    private float gamma = ColorAdjustRender.DEFAULT_GAMMA;
    private float sharpness = ColorAdjustRender.DEFAULT_SHARPNESS;
    private float contrast = ColorAdjustRender.DEFAULT_CONTRAST;
    private float whiteBalance = ColorAdjustRender.DEFAULT_WHITE_BALANCE;
    private float shadow = ColorAdjustRender.DEFAULT_SHADOW;
    private float highlight = ColorAdjustRender.DEFAULT_HIGHLIGHT;
    private float colorTemperature = ColorAdjustRender.DEFAULT_COLOR_TEMPERATURE;

    /**
     * Background looper thread that decodes and beautifies JPEG data for setImageAsync; its looper
     * is quit when the view is detached.
     */
    private Handler imageHandler;
    private SizeChangeListener sizeChangeListener = null;
    /**
     * Forwarded to the engine as the sticker scale.
     */
    private float bgmVolume = 1.0f;

    /**
     * Remembered so that a newly created engine gets the same view size.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * When set together with cropper, recorded video frames are cropped by this collage before
     * encoding.
     */
    private Collage collage = null;


    /**
     * Both constructors finish in initView, which must run before the view is attached so the
     * renderer is set.
     */
    public RenderSurface(Context context) {
        super(context);
        initView();
    }

    public RenderSurface(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public void setStickerSaveInfo(StickerSaveInfo stickerSaveInfo) {
        this.stickerSaveInfo = stickerSaveInfo;
    }

    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    public void setOnPreViewListener(com.melnetor.listener.PreviewListener listener) {
        previewListener = listener;
    }

    public void setFrameCaptureListener(FrameCaptureListener frameCaptureListener) {
        this.frameCaptureListener = new WeakReference<FrameCaptureListener>(frameCaptureListener);
    }

    public void setInitEnableEffect(boolean effect) {
        this.initEnableEffect = effect;
    }

    public void setEditor(boolean editor) {
        this.editor = editor;
    }

    public void setComponents(ComponentType[] components, boolean enabled) {
        this.components = components;
        this.componentsEnabled = enabled;
    }


    /**
     * The encoder is handed this view so it can work with its GL thread.
     */
    public void setEncoder(IEncodeInterface encoder) {
        this.encoder = encoder;
        if(this.encoder != null){
            this.encoder.setGLSurfaceView(this);
        }
    }

    /**
     * GLSurfaceView requires the context version and config chooser before setRenderer, and the
     * render mode only after it, so this order cannot change.
     */
    public void initView() {

        // Engine libraries are loaded first, then the image thread is started before any
        // setImageAsync call can post to it.
        EngineLoader.initEngine(getContext(), false);
        initHandlerThread();
        if (TextureUtil.detectOpenGLES30(getContext())) {
            setEGLContextClientVersion(3);
        } else {
            setEGLContextClientVersion(2);
            Log.e(logTag, "OpenGL ES 3.0 not supported on device");
        }
        chooseEGLConfig();
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // encoder is still null while the constructor runs unless a subclass has set it, so the
        // encoder is normally linked by setEncoder.
        if (encoder != null) {
            encoder.setGLSurfaceView(this);
        }
    }

    /**
     * A dedicated thread keeps JPEG decoding and CPU beautification off the UI thread.
     */
    private void initHandlerThread() {
        HandlerThread imageHandlerThread = new HandlerThread("Image Handler Thread");
        imageHandlerThread.start();
        imageHandler = new Handler(imageHandlerThread.getLooper());
    }

    /**
     * Requests 8 bits per RGBA channel with no depth or stencil buffer; subclasses may override
     * it.
     */
    protected void chooseEGLConfig() {
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
    }

    /**
     * Runs on the GL thread each time an EGL context is created; the engine is built only when it
     * is null, which holds on first creation and after onPause released it.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The flag is set before entering the monitor so a waiter that enters later sees it and
        // does not wait; notify wakes a single waiting thread.
        surfaceReady = true;
        synchronized (surfaceLock) {
            if (surfaceReady) {
                surfaceLock.notify();
            }
        }
        setClearColor(gl);
        // Blending is enabled once per context, as later draws rely on it.
        GLES20.glEnable(GLES20.GL_BLEND);
        if (mainEngine == null) {
            mainEngine = createEngine();
            // The engine's rotated flag follows previewMode.
            mainEngine.setRotated(previewMode);
            if (previewWidth != 0 && previewHeight != 0) {
                mainEngine.setViewSize(previewWidth, previewHeight);
            }
            // A JPEG source is preferred over a camera frame when both are present.
            if (jpegData != null) {
                cachedBitmap = loadBitmap(true);
                mainEngine.setSourceBitmap(cachedBitmap);
            } else if (nv21Data != null) {
                mainEngine.processFrame(nv21Data, imageWidth, imageHeight);
            }
            // Copies the pending landmark arrays into the live ones and gives them to the new
            // engine.
            restoreMarks();
            // Replays the stored effect, crop, rotation, sticker and watermark state into the new
            // engine.
            applyEngineParams();
            // Only adjustments that were set are restored, as their setters pass them on.
            if (saturation != ColorAdjustRender.DEFAULT_SATURATION)
                mainEngine.setHue(saturation);
            if (gamma != ColorAdjustRender.DEFAULT_GAMMA)
                mainEngine.setSaturation(gamma);
            if (sharpness != ColorAdjustRender.DEFAULT_SHARPNESS)
                mainEngine.setLightness(sharpness);
            if (contrast != ColorAdjustRender.DEFAULT_CONTRAST)
                mainEngine.setColorContrast(contrast);
            if (whiteBalance != ColorAdjustRender.DEFAULT_WHITE_BALANCE)
                mainEngine.setTint(whiteBalance);
            if (shadow != ColorAdjustRender.DEFAULT_SHADOW)
                mainEngine.setSharpen(shadow);
            if (highlight != ColorAdjustRender.DEFAULT_HIGHLIGHT)
                mainEngine.setVignette(highlight);
            if (colorTemperature != ColorAdjustRender.DEFAULT_COLOR_TEMPERATURE)
                mainEngine.setTemperature(colorTemperature);
            // The filter may still be null here when setFilter was never called or was rejected.
            mainEngine.setFilter(filter, filterIndex);
            if (particles != null) {
                mainEngine.setFilterParams(particles);
            }
            requestRender();
            if (surfaceReadyListener != null) {
                surfaceReadyListener.onSurfaceReady();
            }
            // Posted to the constructing thread: setCPUBeauty reapplies the stored beauty strength
            // and, with a JPEG source, re-decodes it asynchronously, and beautifyReady makes the
            // next frame produce the origin/beauty pair.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setCPUBeauty(facialShapeLevel.getBeautystrength());
                    beautifyReady = true;
                    requestRender();
                }
            });

            // The encoder is initialised only after the engine exists on this context.
            if(encoder != null)
                encoder.init();

        }
    }

    /**
     * Called from onSurfaceCreated and at the start of every onDrawFrame, so every stored field
     * reaches the engine on the next frame even if its queued setter ran while the engine was
     * null.
     */
    private void applyEngineParams() {
        if (mainEngine != null) {
            mainEngine.setPreviewMode(editor);
            // Example: initEnableEffect false disables the transform even when openEffect is true.
            mainEngine.setTransformEnabled(initEnableEffect ? openEffect : false);
            mainEngine.setFilterFlip(loadedFlag);
            mainEngine.setCropRatio(aspect);
            mainEngine.setFilterIntensity(filterStrength);
            mainEngine.setContrast(vignette);
            mainEngine.setShadow(blur);
            mainEngine.setBrightness(brightness);
            mainEngine.setCropRect(faceRect);
            mainEngine.setRotationAndMirror(imageRotation, previewMirror);
            mainEngine.setRotation(deviceRotation);
            mainEngine.setMaskBitmap(maskBitmap);
            mainEngine.setFacialShapeLevel(facialShapeLevel);
            // The picture rotation set by setPicRotate applies unless saved sticker info overrides
            // it a few lines below.
            mainEngine.setRotationDegrees(picRotate);
            boolean stickerSetted = false;
            // Rebuilds a saved sticker state: the picture size, converted landmark arrays and
            // converted picture size are taken from the saved info at the current aspect and fed
            // to the engine as a frame with no pixel data.
            if (stickerSaveInfo != null) {
                StickerSaveInfo stickerInfo = stickerSaveInfo;
                mainEngine.setRotationDegrees(stickerInfo.getPicOrientation());

                // Falls back to the stored image size while the engine reports 0; for example
                // engine width 0 and imageWidth 1080 gives w = 1080.
                int w = mainEngine.getWidth() == 0 ? imageWidth : mainEngine.getWidth();
                int h = mainEngine.getHeight() == 0 ? imageHeight : mainEngine.getHeight();
                stickerInfo.setPictureSize(w, h);
                float[][] convertMarks = null;
                if (stickerInfo != null) {
                    convertMarks = stickerInfo.getConvertMarks(aspect);
                }
                float[][] convert66Marks = null;
                if (stickerInfo != null) {
                    convert66Marks = stickerInfo.getConvert66Marks(aspect);
                }
                float[][] convert3DMarks = null;
                if (stickerInfo != null) {
                    convert3DMarks = stickerInfo.getConvert3DMarks(aspect);
                }
                float[][] convertTrans = null;
                if (stickerInfo != null) {
                    convertTrans = stickerInfo.getConvertTrans(aspect);
                }
                Point convertSize = stickerInfo.getConvertPictureSize(aspect);

                // The view size is replaced by the converted picture size for this saved sticker.
                mainEngine.setViewSize(convertSize.x, convertSize.y);

                // Front camera uses the saved mirror flag, the back camera always appends the
                // mirror component with true.
                if (stickerInfo.isFrontCamera()) {
                    mainEngine.appendMirrorComponent(stickerInfo.isSaveMirror());
                } else {
                    mainEngine.appendMirrorComponent(true);
                }
                // Only a non-empty saved sticker resource is applied; stickerSetted then stops the
                // default stickerRes below from replacing it.
                if (!TextUtils.isEmpty(stickerInfo.getCurrentStickerRes())) {
                    mainEngine.setRotationAndMirror(stickerInfo.getRotation(), stickerInfo.isPreviewMirror());
                    mainEngine.setRotation(stickerInfo.getPreviewRotation());
                    mainEngine.setWatermarkRotation(stickerInfo.getPreviewRotation());
                    mainEngine.setSticker(stickerInfo.getCurrentStickerRes(), null);
                    stickerSetted = true;
                }
                mainEngine.processFrame(null, convertSize.x, convertSize.y, convertMarks, stickerInfo
                        .getEulerAngel(), convert66Marks, convert3DMarks, convertTrans, stickerInfo
                        .getImageScale(), stickerInfo.getRotation());
                // Stores the same converted arrays, by parameter position, as both live and
                // pending marks so restoreMarks keeps them.
                setImageMarks(w, h,
                        convertMarks,
                        stickerInfo.getEulerAngel(),
                        convert66Marks,
                        convert3DMarks,
                        convertTrans, stickerInfo.getImageScale(),
                        stickerInfo.getRotation());
                int[][] currentShow = stickerInfo.getCurrentShow();
                if (currentShow != null) {
                    mainEngine.setStickerPoints(currentShow);
                }

            }
            // The default sticker is sent with the stored callback on every call where no saved
            // sticker was applied.
            if (!TextUtils.isEmpty(stickerRes) && !stickerSetted) {
                mainEngine.setSticker(stickerRes, stickerListener);
            }
            // Volume, slim face and enlarge eye values are forwarded as sticker scale, sticker X
            // parameter and sticker Y parameter.
            mainEngine.setStickerScale(bgmVolume);
            mainEngine.setStickerParamX(slimFaceStrength);
            mainEngine.setStickerParamY(enlargeEyeStrength);
            mainEngine.updateWatermark(watermark);
        }

    }

    /**
     * Reads only the JPEG bounds and swaps them when the EXIF orientation is not a multiple of
     * 180; for example a 4000 × 3000 JPEG with orientation 90 gives imageWidth 3000 and
     * imageHeight 4000.
     */
    protected void decodeImageSize(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int oritation = ExifUtil.getOrientation(data);
        if (oritation % 180 == 0) {
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
        } else {
            imageWidth = options.outHeight;
            imageHeight = options.outWidth;
        }
    }

    /**
     * Clears to opaque black; subclasses may override it.
     */
    protected void setClearColor(GL10 gl) {
        gl.glClearColor(0, 0, 0, 1);
    }

    /**
     * Uses the component list from setComponents, so it must be set before the surface is created
     * to affect the engine.
     */
    public RenderEngine createEngine() {
        return new RenderEngine(getContext(), components, componentsEnabled);
    }

    /**
     * The beauty library switches to its Beauty4 path for surfaces wider than 720 pixels: 1080
     * selects it, 720 does not.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        boolean useBeauty4 = width > 720;
        BeautyReflectUtil.beautifyUseBeauty4(useBeauty4);
    }

    /**
     * Order per frame: capture watermark, mirror component, parameter replay, frame upload,
     * render, capture or encode, then the screen draw and an optional one-shot origin/beauty pair.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (mainEngine != null) {
            Texture outTxt;

            // With savePic, the watermark is added only on the frame where captureStage is 0;
            // setting the stage to 1 stops it being added again until resetCaptureStage or a new
            // capture.
            if (capturing) {
                if (captureStage == 0) {
                    if (captureSavePic)
                        mainEngine.addWatermark(watermark);
                }
                captureStage = 1;
            }

            // Example: with dynamicComponents false the returned mirror component is kept in
            // currentComponent so that a later switch to true can remove it.
            if (!dynamicComponents) {
                RenderComponent component = mainEngine.appendMirrorComponent(dynamicComponents);
                if (component != null) {
                    currentComponent = component;
                }
            } else {
                mainEngine.removeMirrorComponent(currentComponent);
            }

            if (previewListener != null) {
                previewListener.onPreview();
            }

            applyEngineParams();

            // A frame whose length does not match the stored size is skipped, which keeps a frame
            // from one size from being read with another.
            if (nv21Data != null && nv21Data.length != 0) {
                if (nv21Data.length == imageWidth * imageHeight * 3 / 2) {
                    mainEngine.processFrame(nv21Data, imageWidth, imageHeight, marks, marks66, marks3D,
                            transMarks, extraMarks, extraParams, deviceRotation);
                }
            }


            if (viewPort != null) {
                GLES20.glViewport(viewPort.left, viewPort.top, viewPort.right, viewPort.bottom);
            } else {
                GLES20.glViewport(0, 0, getWidth(), getHeight());
            }

            // Renders in non-preview mode whenever previewMode is false.
            outTxt = mainEngine.renderFrame(!previewMode);

            // Without an output texture, capture, encoding and the screen draw are all skipped for
            // this frame.
            if (outTxt == null) {
                return;
            }
            outWidth = outTxt.getWidth();
            outHeight = outTxt.getHeight();

            // Recomputed each frame so setOutputSize takes effect on the next frame.
            useOutputSize = (outputWidth > 0 && outputHeight > 0);
            switch (captureType){
                // A picture capture is done by one frame and then cleared; when no recording is
                // running the encoder is also stopped and reset.
                case PIC:
                    saveCaptureTexture(outTxt);
                    captureType = TYPE.NONE;
                    if (!recording && encoder != null) {
                        encoder.stopRecord();
                        encoder.resetRecord();
                    }
                    break;
                // While recording with camera frames, each frame goes to the encoder; once
                // recording is false the next frame stops the encoder and clears captureType.
                case VIDEO:
                    if (recording && nv21Data != null) {
                        // When the encoder reports its time limit, stopRecording queues a task
                        // that clears recording, and the frame after it takes the stop branch.
                        boolean b = encoder != null && encoder.attachEdgeTime();
                        if (b) {
                            stopRecording();
                            return;
                        }

                        // outWidth and outHeight are updated so getOutWidth and getOutHeight
                        // report the cropped size.
                        if (collage != null && cropper != null) {
                            outTxt = cropper.cropByCollage(outTxt, collage);
                            outWidth = outTxt.getWidth();
                            outHeight = outTxt.getHeight();
                        }

                        // The override size from setOutputSize wins over the texture size when
                        // both parts are positive.
                        if(encoder != null)
                            encoder.updateTexture(getContext(), outTxt, useOutputSize ? outputWidth : outWidth, useOutputSize ? outputHeight : outHeight, videoFps);
                    } else {
                       if(encoder != null)  encoder.stopRecord();
                        captureType = TYPE.NONE;
                    }
                    break;
            }

            // Setting the viewport again keeps the screen draw independent of any viewport left by
            // the capture branch.
            if (viewPort != null) {
                GLES20.glViewport(viewPort.left, viewPort.top, viewPort.right, viewPort.bottom);
            } else {
                GLES20.glViewport(0, 0, getWidth(), getHeight());
            }
            mainEngine.drawOutput();

            // One-shot after surface creation: renders the raw source with transforms off into
            // origin, then the beautified source with transforms on into beauty, and posts both to
            // the listener.
            if (beautifyReady) {
                beautifyReady = false;
                if (bitmapPairListener != null) {
                    try {
                        mainEngine.setTransformEnabled(false);
                        Bitmap rawBitmap = loadBitmap(true);
                        mainEngine.setSourceBitmap(rawBitmap);
                        outTxt = mainEngine.renderFrame(true);
                        final Bitmap origin = Bitmap.createBitmap(outTxt.getWidth(),
                                outTxt.getHeight(), Bitmap.Config.ARGB_8888);
                        mainEngine.renderToBitmap(origin);
                        mainEngine.setTransformEnabled(true);
                        // A recycled or missing beautyBitmap falls back to the current camera
                        // frame.
                        if (beautyBitmap != null && !beautyBitmap.isRecycled()) {
                            mainEngine.setSourceBitmap(beautyBitmap);
                        } else {
                            if (nv21Data != null) {
                                mainEngine.processFrame(nv21Data, imageWidth, imageHeight);
                            }
                        }

                        outTxt = mainEngine.renderFrame(true);
                        final Bitmap beauty = Bitmap.createBitmap(outTxt.getWidth(),
                                outTxt.getHeight(), Bitmap.Config.ARGB_8888);
                        mainEngine.renderToBitmap(beauty);

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                BitmapPairListener bitmapPairListener = RenderSurface.this
                                        .bitmapPairListener;
                                // The listener is cleared before the call, so each registration
                                // receives at most one pair.
                                RenderSurface.this.bitmapPairListener = null;
                                // The pair is delivered only while a JPEG or NV21 source still
                                // exists.
                                if (bitmapPairListener != null && (jpegData != null || nv21Data != null)) {
                                    bitmapPairListener.onBitmapPairReady(origin, beauty);
                                }
                            }
                        });
                    } catch (Exception ex) {
                        // On failure the listener is dropped and another frame is requested so the
                        // screen is redrawn.
                        bitmapPairListener = null;
                        requestRender();
                    }
                }
            }

        }
    }

    /**
     * Example: (720, 1280) makes video frames and captureFrameToFile output 720 × 1280, while (0,
     * 1280) is ignored because both values must be positive.
     */
    public void setOutputSize(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
    }

    /**
     * Passed to the encoder with every frame.
     */
    public void setVideoFPS(int fps) {
        this.videoFps = fps;
    }

    /**
     * Renders the given frame on the GL thread and reads it back into outBitmap at the bitmap's
     * own size; the callback runs on the GL thread while the FBO is still bound.
     */
    public void captureFrameToBitmap(byte[] nv21, int width, int height, boolean needMirror,
                                     final float[][] marks, final float[][] marks66, final float[][] marks3D, final float[][] trans
            , final float[] extraParams, final Bitmap outBitmap, final BitmapCallback callback) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mainEngine != null) {
                    // Sticker points are saved before processFrame and put back afterwards so the
                    // frame keeps the sticker placement.
                    int[][] stickerPoints = mainEngine.getStickerPoints();
                    mainEngine.setViewSize(width, height);
                    mainEngine.processFrame(nv21, width, height, marks,
                            RenderSurface.this.marks66,
                            marks66, marks3D, trans, extraParams,
                            deviceRotation);
                    if (stickerPoints != null) {
                        mainEngine.setStickerPoints(stickerPoints);
                    }
                    mainEngine.setRotationAndMirror(imageRotation, previewMirror);
                    mainEngine.setRotation(deviceRotation);
                    // The mirror component is added only for this render and removed right after
                    // it.
                    RenderComponent mirrorComp = mainEngine.appendMirrorComponent(needMirror);
                    GLES20.glViewport(0, 0, RenderSurface.this.getWidth(), RenderSurface.this
                            .getHeight());
                    Texture outTxt = mainEngine.renderFrame();
                    // The sticker is removed after the render; applyEngineParams sets the default
                    // sticker again on the next drawn frame while stickerRes is non-empty.
                    mainEngine.removeSticker();
                    mainEngine.removeMirrorComponent(mirrorComp);

                    int outWidth = outBitmap.getWidth();
                    int outHeight = outBitmap.getHeight();

                    // An empty filter copies the rendered texture into an FBO sized to the bitmap,
                    // so glReadPixels reads exactly its width × height.
                    FilterDrawer drawer = new FilterDrawer(FilterUtil.getEmptyFilter());
                    FBO fbo = new FBO();
                    fbo.initFBO();
                    fbo.setTexSize(outWidth, outHeight);
                    fbo.bindFrameBuffer();
                    drawer.setInputTexture(outTxt);
                    drawer.draw();

                    ShaderUtil.glReadPixelsToBitmap(outBitmap);
                    ShaderUtil.checkGlError("glReadPixelsToBitmap");

                    if (callback != null)
                        callback.onBitmap(outBitmap);

                    fbo.unbindFrameBuffer();
                    fbo.uninitFBO();

                    drawer.recycle();
                }
            }
        });
    }

    /**
     * Same preparation as captureFrameToBitmap, then the result is written to a temporary file;
     * the callback gets the path, or null on any failure, on the GL thread.
     */
    public void captureFrameToFile(byte[] nv21, int width, int height, boolean needMirror,
                                   final float[][] marks, final float[][] marks66, final float[][] marks3D, final float[][] trans
            , final float[] extraParams, final PathCallback callback) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mainEngine != null) {
                    int[][] stickerPoints = mainEngine.getStickerPoints();
                    mainEngine.setViewSize(width, height);
                    mainEngine.processFrame(nv21, width, height, marks,
                            RenderSurface.this.marks66,
                            marks66, marks3D, trans, extraParams,
                            deviceRotation);
                    if (stickerPoints != null) {
                        mainEngine.setStickerPoints(stickerPoints);
                    }
                    mainEngine.setRotationAndMirror(imageRotation, previewMirror);
                    mainEngine.setRotation(deviceRotation);
                    RenderComponent mirrorComp = mainEngine.appendMirrorComponent(needMirror);
                    GLES20.glViewport(0, 0, RenderSurface.this.getWidth(), RenderSurface.this
                            .getHeight());
                    Texture outTxt = mainEngine.renderFrame();
                    mainEngine.removeSticker();
                    mainEngine.removeMirrorComponent(mirrorComp);

                    String path = BZFileUtil.createTmpPicPath(getContext());
                    // An empty temporary path or a missing output texture ends the task with a
                    // null result.
                    if (TextUtils.isEmpty(path)) {
                        if (callback != null)
                            callback.onResult(null);
                        return;
                    }

                    if (outTxt == null) {
                        if (callback != null)
                            callback.onResult(null);
                        return;
                    }

                    FBO wmFbo = null;
                    WatermarkRender wmRender = null;
                    // The watermark is drawn over the frame in its own FBO, and that FBO's texture
                    // becomes the image that is saved.
                    if (watermark != null) {
                        Bitmap bitmap = watermark.getImage(getContext().getResources());
                        wmRender = new WatermarkRender();
                        wmRender.setWatermarkBitmap(bitmap);
                        int width = outTxt.getWidth();
                        int height = outTxt.getHeight();
                        Rect rect = new Rect(0, 0, width, height);
                        wmRender.setWatermarkMatrix(WatermarkUtil.getFilterWatermarkMatrix(getContext().getResources(), watermark, rect));

                        wmFbo = new FBO();
                        wmFbo.initFBO();
                        wmFbo.setTexSize(outTxt.getWidth(), outTxt.getHeight());
                        wmFbo.bindFrameBuffer();
                        wmRender.setInputTexture(outTxt);
                        wmRender.draw();

                        wmFbo.unbindFrameBuffer();
                        outTxt = wmFbo.getTexture();
                    }

                    int outWidth = outTxt.getWidth();
                    int outHeight = outTxt.getHeight();

                    if (imageSaver != null) {
                        imageSaver.recycle();
                    }
                    // A positive output size from setOutputSize replaces the texture size only
                    // when both values are positive.
                    outWidth = RenderSurface.this.outputWidth > 0 && RenderSurface.this.outputHeight > 0 ?
                            RenderSurface.this.outputWidth : outWidth;
                    outHeight = RenderSurface.this.outputWidth > 0 && RenderSurface.this.outputHeight > 0 ?
                            RenderSurface.this.outputHeight : outHeight;
                    imageSaver = new TextureImageSaverGlReadPixels(outWidth, outHeight);
                    imageSaver.bindTexture(outTxt);
                    // A result of 1 counts as success; any other value reports null to the
                    // callback.
                    int result = imageSaver.readPixelsToFile(path);
                    imageSaver.recycle();
                    imageSaver = null;

                    if (callback != null)
                        callback.onResult(result == 1 ? path : null);

                    if (wmRender != null)
                        wmRender.recycle();

                    if (wmFbo != null) {
                        wmFbo.uninitFBO();
                    }
                }
            }
        });
    }

    /**
     * Updates the engine on the GL thread and records the size for a later engine, also setting
     * the image size to the preview size.
     */
    public synchronized void setPreviewSize(final int width, final int height) {
        Log.e(logTag, "setPreviewSize width=" + width + "--height=" + height);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setViewSize(width, height);
                }
                previewWidth = width;
                previewHeight = height;
                imageWidth = width;
                imageHeight = height;
            }
        });
    }

    /**
     * Stored so applyEngineParams and a new engine reuse the sticker; the engine call is queued
     * for the GL thread.
     */
    public void setSticker(final String assetPath, final StickerCallback callback) {
        stickerRes = assetPath;
        stickerListener = callback;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setSticker(assetPath, callback);
                }
            }
        });
        requestRender();
    }

    public String getCurrStickerRs() {
        return stickerRes;
    }

    /**
     * Ignored while capturing so the captured frame keeps its face data; both live and pending
     * arrays are cleared, so restoreMarks cannot bring them back.
     */
    public void clearMarks() {
        if (!capturing) {
            pendingMarks = marks = null;
            pendingMarks66 = marks66 = null;
            pendingMarks3D = marks3D = null;
            pendingTransMarks = transMarks = null;
            pendingExtraMarks = extraMarks = null;
            pendingExtraParams = null;
            extraParams = null;
            if (mainEngine != null) {
                mainEngine.updateStickerFaces(marks, marks66, marks3D, transMarks, extraMarks,
                        extraParams, deviceRotation);
            }
            requestRender();
        }
    }

    /**
     * Called from onSurfaceCreated; the pending arrays hold the last values set through setImage
     * or setImageMarks.
     */
    public void restoreMarks() {
        marks = pendingMarks;
        marks66 = pendingMarks66;
        marks3D = pendingMarks3D;
        transMarks = pendingTransMarks;
        extraMarks = pendingExtraMarks;
        extraParams = pendingExtraParams;
        if (mainEngine != null) {
            mainEngine.updateStickerFaces(marks, marks66, marks3D, transMarks, extraMarks,
                    extraParams, deviceRotation);
        }
        requestRender();
    }

    /**
     * The size is decoded on the caller's thread so getImageWidth and getImageHeight are valid at
     * once; the full decode and beautification run on the image thread.
     */
    public void setImageAsync(final byte[] data) {
        decodeImageSize(data);
        imageHandler.post(new Runnable() {
            @Override
            public void run() {
                setImage(data);
                requestRender();
            }
        });
    }

    /**
     * CPU beautification runs on the caller's thread and writes into data before the frame is
     * queued, only when the beauty strength is above 0.01 and effects and components are enabled.
     */
    public synchronized void setImage(final byte[] data, final int width, final int height,
                                      final float[][] marks, final float[][] marks66, final
                                      float[][] marks3D, final float[][] transMarks, final float[][] extraMarks,
                                      final float[] extraParams) {

        if (facialShapeLevel.getBeautystrength() > 0.01f && openEffect && componentsEnabled) {
            Rect facerect = null;

            // Example: face rect (0.25, 0.25, 0.75, 0.75) with no mirror and rotation 0 on a 1280
            // × 720 frame centres to (-0.25 … 0.25), scales to (-320, -180, 320, 180) and shifts
            // to pixels (320, 180, 960, 540).
            if (faceRect != null) {
                // map the normalized face rect into image pixel coordinates
                RectF dstRect = new RectF(faceRect);
                tempMatrix.reset();

                tempMatrix.postTranslate(-0.5f, -0.5f);
                if (previewMirror) {
                    tempMatrix.postScale(-1, 1);
                }
                tempMatrix.postRotate(360 - imageRotation);
                tempMatrix.postScale(width, height);
                tempMatrix.postTranslate(width / 2f, height / 2f);
                tempMatrix.mapRect(dstRect);

                facerect = CommonUtil.RectFtoRect(dstRect);


            }
            LogUtil.startLogTime("jdoe beautifyNv21");
            if (openEffect)
                BeautyReflectUtil.beautifyNv21(data, width, height, (int) (facialShapeLevel
                        .getBeautystrength() * 100), facerect);
            LogUtil.stopLogTime("jdoe beautifyNv21");
        }

        queueEvent(new Runnable() {
            @Override
            public void run() {
                // Frames arriving during a capture are dropped so the captured frame stays on
                // screen; otherwise both live and pending landmark arrays are replaced.
                if (!capturing) {
                    nv21Data = data;
                    imageWidth = width;
                    imageHeight = height;
                    pendingMarks = RenderSurface.this.marks = marks;
                    pendingMarks66 = RenderSurface.this.marks66 = marks66;
                    pendingMarks3D = RenderSurface.this.marks3D = marks3D;
                    pendingTransMarks = RenderSurface.this.transMarks = transMarks;
                    pendingExtraMarks = RenderSurface.this.extraMarks = extraMarks;
                    pendingExtraParams = RenderSurface.this.extraParams = extraParams;

                    // No render is requested before the engine exists; onSurfaceCreated renders
                    // once the engine is built.
                    if (RenderSurface.this.mainEngine != null) {
                        requestRender();
                    }
                }
            }
        });
    }

    /**
     * Sets the frame directly on the caller's thread without queueing, keeps only the two given
     * landmark sets and clears the live copies of the others while leaving the pending ones.
     */
    public synchronized void setImage(final byte[] data, final int width, final int height,
                                      final float[][] marks, final float[][] marks66) {

        if (capturing)
            return;

        nv21Data = data;
        imageWidth = width;
        imageHeight = height;
        this.marks = marks;
        this.marks66 = marks66;
        this.marks3D = null;
        this.transMarks = null;
        this.extraMarks = null;
        this.extraParams = null;

        requestRender();
    }


    /**
     * A new array, compared by reference, marks the view as modified; with no engine yet, the
     * bytes are only stored and onSurfaceCreated decodes them.
     */
    public synchronized void setImage(final byte[] data) {
        boolean newImage = data != this.jpegData;
        if (newImage) {
            modified = true;
        }

        jpegData = data;
        if (mainEngine != null) {
            // Beauty path: decodes, beautifies the bitmap in place and hands it to the engine on
            // the GL thread.
            if (facialShapeLevel.getBeautystrength() > 0.01f && openEffect && componentsEnabled) {
                LogUtil.startLogTime("jdoe beautifyJpeg");
                beautyBitmap = loadBitmap(true);
                if(openEffect)
                    BeautyReflectUtil.beautifyBitmap(beautyBitmap, (int) (facialShapeLevel
                        .getBeautystrength() * 100));

                // When no face rect is known, the one found by the beauty library is normalised by
                // the bitmap size; for example (200, 300, 600, 900) on 800 × 1200 becomes (0.25,
                // 0.25, 0.75, 0.75).
                if (faceRect == null) {
                    Rect rect = BeautyReflectUtil.beautifyGetFaceRect();
                    if (rect != null && beautyBitmap != null) {
                        int width = beautyBitmap.getWidth();
                        int height = beautyBitmap.getHeight();
                        RectF dstRect = new RectF(rect);
                        dstRect.left /= width;
                        dstRect.right /= width;
                        dstRect.top /= height;
                        dstRect.bottom /= height;
                        setFaceRect(dstRect);

                    }
                }
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (mainEngine != null) {
                            mainEngine.setSourceBitmap(beautyBitmap);
                        }
                    }
                });

            } else {

                // Decoding is skipped when the same array is set again and a decoded bitmap
                // already exists.
                if (cachedBitmap == null || newImage) {
                    cachedBitmap = loadBitmap(true);
                }

                // With beauty off, beautyBitmap points at the same bitmap, so the origin/beauty
                // pair renders from the plain image.
                if (facialShapeLevel.getBeautystrength() < 0.01f || !openEffect) {
                    beautyBitmap = cachedBitmap;
                }

                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (mainEngine != null) {
                            mainEngine.setSourceBitmap(cachedBitmap);
                            requestRender();
                        }
                    }
                });

            }
        }
    }

    /**
     * The next drawn frame saves the picture, and only when picSavePath is non-empty; any
     * recording flag is cleared first.
     */
    public void requestPicCapture() {
        recording = false;
        captureType = TYPE.PIC;
        requestRender();
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * The engine release and cropper pause are queued to the GL thread; the next onSurfaceCreated
     * builds a new engine, and surfaceReady false makes the blocking helpers wait again.
     */
    @Override
    public void onPause() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mainEngine != null) {
                    mainEngine.release();
                    mainEngine = null;
                }
                if (cropper != null) {
                    cropper.onPause();
                }
                surfaceReady = false;
            }
        });

        super.onPause();
    }

    /**
     * After the looper quits, runnables posted by setImageAsync no longer run.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        imageHandler.getLooper().quit();
    }

    /**
     * Runs on the GL thread from onDrawFrame; the saved size is the rendered texture size in
     * outWidth and outHeight, not the setOutputSize override.
     */
    private void saveCaptureTexture(Texture texture) {
        if (captureType == TYPE.PIC && !TextUtils.isEmpty(picSavePath) && texture != null) {

            FBO wmFbo = null;
            WatermarkRender wmRender = null;
            if (watermark != null) {
                Bitmap bitmap = watermark.getImage(getContext().getResources());
                wmRender = new WatermarkRender();
                wmRender.setWatermarkBitmap(bitmap);
                int width = texture.getWidth();
                int height = texture.getHeight();
                Rect rect = new Rect(0, 0, width, height);
                wmRender.setWatermarkMatrix(WatermarkUtil.getFilterWatermarkMatrix(getContext().getResources(), watermark, rect));

                wmFbo = new FBO();
                wmFbo.initFBO();
                wmFbo.setTexSize(texture.getWidth(), texture.getHeight());
                wmFbo.bindFrameBuffer();
                wmRender.setInputTexture(texture);
                wmRender.draw();
                wmFbo.unbindFrameBuffer();

                texture = wmFbo.getTexture();

            }

            int w = outWidth;
            int h = outHeight;
            if (imageSaver != null) {
                imageSaver.recycle();
            }
            imageSaver = new TextureImageSaverGlReadPixels(w, h);
            imageSaver.bindTexture(texture);
            int result = imageSaver.readPixelsToFile(picSavePath);
            imageSaver.recycle();
            imageSaver = null;

            // The callback gets the path only when the saver returned 1, otherwise null.
            if (pathCallback != null) {
                pathCallback.onFileSaved(result == 1 ? picSavePath : null);

            }

            if (wmRender != null)
                wmRender.recycle();

            if (wmFbo != null) {
                wmFbo.uninitFBO();
            }

            // Clearing the path limits each request to one saved file.
            picSavePath = null;
        }

    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {

    }

    public Filter getFilter() {
        return filter;
    }

    /**
     * Assigned on the GL thread so onDrawFrame never sees a change halfway through a frame.
     */
    public void setViewPort(final FilterRect viewport) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                viewPort = viewport;
            }
        });
    }

    /**
     * The NV21 frame takes priority when its size is known; otherwise jpegData must be non-null
     * and is decoded, rotated by its EXIF orientation and, when isInit is set, scaled to an even
     * width within 480 to 1080 pixels based on the parent's width.
     */
    protected Bitmap loadBitmap(boolean isInit) {
        Bitmap bitmap;
        if (nv21Data != null && imageWidth != 0 && imageHeight != 0) {
            bitmap = YuvUtil.dumpNv21ToBitmap(nv21Data, imageWidth, imageHeight);
        } else {
            int width = getWidth();
            View parent = (View) getParent();
            if (parent != null) {
                width = parent.getWidth();
            }
            width = Math.max(480, Math.min(1080, width));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            if (isInit) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
                // Integer division: a 4000-wide JPEG with width 1080 gives 3, which BitmapFactory
                // treats as the power of two 2 and decodes 2000 wide; a JPEG narrower than width
                // gives 0, treated as 1.
                options.inSampleSize = options.outWidth / width;
                options.inJustDecodeBounds = false;
            }
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inPreferQualityOverSpeed = true;
            bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);

            int rotation = com.cydelor.common.utils.ImageOrientationUtil.getOrientation(jpegData);
            if (bitmap != null && rotation != 0) {
                bitmap = com.cydelor.common.utils.bitmap.BitmapRotateUtil.rotate(bitmap, rotation);
            }
            if (isInit && bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                int outputWidth = Math.min(bitmap.getWidth(), width);
                // Example: a 2000 × 1500 bitmap with width 1080 becomes 1080 × 810; a 1079-wide
                // bitmap becomes 1078 wide to keep the width even.
                if (bitmap.getWidth() > outputWidth || bitmap.getWidth() % 2 != 0) {
                    outputWidth = outputWidth / 2 * 2;
                    int outputHeight = outputWidth * bitmap.getHeight() / bitmap.getWidth();
                    Bitmap friendlyBitmap = Bitmap.createBitmap(outputWidth, outputHeight,
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(friendlyBitmap);
                    android.graphics.Rect dst = new android.graphics.Rect(0, 0, outputWidth, outputHeight);
                    canvas.drawBitmap(bitmap, null, dst, null);
                    bitmap.recycle();
                    bitmap = friendlyBitmap;
                }
            }
        }

        return bitmap;
    }

    /**
     * Queued to the GL thread and ignored during capture; the current frame and live landmarks are
     * dropped so stale data is not drawn with the new orientation, while pending landmarks are
     * kept.
     */
    public void setRotation(final int rotation, final boolean isPreviewMirror, final boolean isMirror) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (!capturing) {
                    imageRotation = rotation;
                    previewMirror = isPreviewMirror;
                    mirror = isMirror;
                    nv21Data = null;
                    marks = null;
                }

            }
        });

    }

    /**
     * Set directly on the caller's thread; applyEngineParams passes it on at the next frame.
     */
    public void setIsPreviewMirror(boolean isPreviewMirror) {
        this.previewMirror = isPreviewMirror;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setDeviceRotation(int rotation) {
        this.deviceRotation = rotation;
    }

    public int getImageRotation() {
        return imageRotation;
    }


    /**
     * Takes a rect normalised to 0…1 of the image, the form setImage maps into pixels.
     */
    public synchronized void setFaceRect(final RectF rect) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setCropRect(rect);
                }
                faceRect = rect;
            }
        });

    }

    /**
     * Returns the engine's current filter rect when an engine exists, otherwise the stored rect.
     */
    public RectF getFaceRect() {
        if (mainEngine != null) {
            return mainEngine.getFilterRect();
        } else {
            return faceRect;
        }

    }

    /**
     * The engine receives the watermark through applyEngineParams on every frame; the encoder gets
     * it at once.
     */
    public void setWaterMark(Watermark watermark) {
        this.watermark = watermark;

        if(encoder != null)  encoder.setWaterMark(watermark);

    }


    public void setVideoRecorderCallBack(VideoRecorderCallBack callBack) {
        this.recorderCallBack = callBack;
        if(encoder != null) encoder.setVideoRecorderCallBack(callBack);
    }




    /**
     * Starts the encoder on the GL thread with the current image rotation; frames are encoded only
     * while nv21Data is set, otherwise the next frame stops the encoder.
     */
    public void startRecording(final String path) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                captureType = TYPE.VIDEO;
                recording = true;
                if(encoder != null) encoder.startRecord(getContext(), path, imageRotation);
            }
        });

    }

    /**
     * captureType stays VIDEO so the requested frame reaches the stop branch in onDrawFrame.
     */
    public void stopRecording() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                captureType = TYPE.VIDEO;
                recording = false;
                requestRender();
            }
        });
    }

    /**
     * A filter without both shaders is ignored; an accepted one is stored so a new engine gets it.
     */
    public void setFilter(final Filter filter, final int filterId) {
        if (filter == null || filter.getFragmentShader() == null || filter.getVertextShader() == null)
            return;
        this.filter = filter;
        this.filterIndex = filterId;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setFilter(filter, filterId);
                    requestRender();
                }

            }
        });
    }

    /**
     * A render is requested even when there is no engine.
     */
    public void setFilterStrength(final float strength) {
        filterStrength = strength;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setFilterIntensity(strength);
                }
                requestRender();
            }
        });

    }

    public float getFilterStrength() {
        return filterStrength;
    }

    /**
     * Forwarded to the engine's setContrast, the same call applyEngineParams makes with this
     * value.
     */
    public void setVignette(final float value) {
        modified = true;
        vignette = value;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setContrast(value);
                }
            }
        });

    }

    public float getVignette() {
        return vignette;
    }

    /**
     * Forwarded to the engine's setShadow, the same call applyEngineParams makes with this value.
     */
    public void setBlur(final float value) {
        modified = true;
        blur = value;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setShadow(value);
                }

            }
        });
    }

    public float getBlur() {
        return blur;
    }

    /**
     * Stored for replay by applyEngineParams and passed to the engine on the GL thread.
     */
    public void setBrightNess(final float value) {
        this.brightness = value;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setBrightness(value);
                }
            }
        });
    }

    public float getBrightness() {
        return brightness;
    }

    /**
     * With a JPEG source, the image is decoded and beautified again on the image thread so the new
     * strength applies to the CPU beauty as well.
     */
    public void setCPUBeauty(float beauty) {
        setBeautyStrength(beauty);
        if (jpegData != null) {
            setImageAsync(this.jpegData);
        }
    }

    public float getCPUBeauty() {
        return facialShapeLevel.getBeautystrength();
    }


    public float getSlimFaceStrength() {
        return slimFaceStrength;
    }


    public float getEnlargeEyeStrength() {
        return enlargeEyeStrength;
    }

    /**
     * The stored strength is what setImage tests against the 0.01 threshold; modified is set only
     * when the value changes.
     */
    public void setBeautyStrength(final float value) {
        if (value != facialShapeLevel.getBeautystrength()) {
            modified = true;
        }
        facialShapeLevel.setBeautystrength(value);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setBeautyLevel(value);
                }
            }
        });

    }

    /**
     * modified is set only when the whitening value changes.
     */
    public void setWhiteStrength(final float value) {
        if (value != facialShapeLevel.getWhitestrength()) {
            modified = true;
        }
        facialShapeLevel.setWhitestrength(value);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setWhitening(value);
                }
            }
        });
    }

    /**
     * Copies into the shared instance so the engine, which holds the same object, sees the new
     * levels.
     */
    public void setFacialShapeStrength(FacialShapeLevel facialShapeLevel) {
        this.facialShapeLevel.set(facialShapeLevel);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setFacialShapeLevel(RenderSurface.this.facialShapeLevel);
                }
            }
        });
    }

    public FacialShapeLevel getFacialShapeLevel() {
        return this.facialShapeLevel;
    }


    /**
     * Slim face is sent as the sticker X parameter, matching applyEngineParams.
     */
    public void setSlimFaceStrength(final float value) {
        slimFaceStrength = value;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setStickerParamX(value);
                }
            }
        });
    }

    /**
     * Enlarge eye is sent as the sticker Y parameter, matching applyEngineParams.
     */
    public void setEnlargeEyeStrength(final float value) {
        enlargeEyeStrength = value;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setStickerParamY(value);
                }
            }
        });
    }

    /**
     * Each color adjustment setter stores the value for onSurfaceCreated, which calls the same
     * engine method when the value differs from the default, and redraws only when an engine
     * exists.
     */
    public void setSaturation(final float valuse) {
        this.saturation = valuse;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setHue(valuse);
                    requestRender();
                }
            }
        });
    }

    public void setGamma(final float value) {
        this.gamma = value;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setSaturation(value);
                    requestRender();
                }
            }
        });
    }

    public void setSharpness(final float value) {
        this.sharpness = value;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setLightness(value);
                    requestRender();
                }
            }
        });
    }

    public void setContrast(final float value) {
        this.contrast = value;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setColorContrast(value);
                    requestRender();
                }
            }
        });
    }

    public void setWhiteblance(float value) {
        this.whiteBalance = value;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setTint(value);
                    requestRender();
                }

            }
        });
    }

    public void setShadow(float value) {
        this.shadow = value;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setSharpen(value);
                    requestRender();
                }
            }
        });
    }

    public void setHighlight(float value) {
        this.highlight = value;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setVignette(value);
                    requestRender();
                }
            }
        });
    }

    public void setColortemprature(float value) {
        this.colorTemperature = value;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setTemperature(value);
                    requestRender();
                }

            }
        });
    }

    /**
     * Stored for applyEngineParams, which passes the mask to the engine on every frame.
     */
    public void setMaskMix(final Bitmap mask) {
        maskBitmap = mask;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setMaskBitmap(mask);
                }
            }
        });
    }

    public void setDynamicComponents(boolean dynamicComponents) {
        this.dynamicComponents = dynamicComponents;
    }

    /**
     * On the GL thread a capture starts only when none is running; the stage is reset so the next
     * frame adds the watermark when savePic is set, and onCaptureStart is posted to the
     * constructing thread.
     */
    public void startCapture(final boolean savePic) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (!capturing) {
                    synchronized (this) {
                        capturing = true;
                        captureSavePic = savePic;
                        captureStage = 0;
                        requestRender();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (frameCaptureListener != null && frameCaptureListener.get() != null) {
                                    frameCaptureListener.get().onCaptureStart();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    public void startDefaultCapture() {
        startCapture(false);
    }

    /**
     * Sets the stage back to 0 during a capture so the next frame adds the watermark again.
     */
    public void resetCaptureStage() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (capturing) {
                    captureStage = 0;
                }
            }
        });
    }

    /**
     * Ends the capture on the GL thread, removes the watermark added for it and posts
     * onCaptureStop.
     */
    public void stopCapture() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    capturing = false;
                    captureSavePic = false;
                    captureStage = 0;
                    if (mainEngine != null) {
                        mainEngine.removeWatermark();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (frameCaptureListener != null && frameCaptureListener.get() != null) {
                                frameCaptureListener.get().onCaptureStop();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Works only during a capture; the frame is rendered with the watermark in non-preview mode,
     * copied through an FBO and read to path, then the watermark is removed again.
     */
    public void saveFrameToFile(final String path) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (capturing && mainEngine != null) {
                    if (watermark != null) {
                        mainEngine.addWatermark(watermark);
                    }
                    Texture outTexture = mainEngine.renderFrame(false);
                    FilterDrawer drawer = new FilterDrawer(FilterUtil.getEmptyFilter());
                    FBO fbo = new FBO();
                    fbo.initFBO();
                    fbo.setTexSize(outTexture.getWidth(), outTexture.getHeight());
                    fbo.bindFrameBuffer();
                    drawer.setInputTexture(outTexture);
                    drawer.draw();
                    ShaderUtil.glReadPixelsToFile(null, outTexture.getWidth(), outTexture.getHeight(), path);
                    ShaderUtil.checkGlError("glReadPixelsToFile");
                    fbo.unbindFrameBuffer();
                    fbo.uninitFBO();
                    drawer.recycle();
                    mainEngine.removeWatermark();

                    // The listener receives the path once the read call returns; the result of the
                    // write is not checked.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (frameCaptureListener != null && frameCaptureListener.get() != null) {
                                frameCaptureListener.get().onFrameSaved(path);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The listener is called once and then cleared, so it has to be set again for the next size
     * change.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangeListener != null) {
            sizeChangeListener.onSizeChange();
            sizeChangeListener = null;
        }
    }

    public void setOnRecorderErrorListener(OnRecorderErrorListener listener){
        if(encoder != null){
            encoder.setOnRecorderErrorListener(listener);
        }
    }

    /**
     * The runnable reads the field rather than the argument, so the latest stored volume wins.
     */
    public void setBgmVolume(float volume) {
        this.bgmVolume = volume;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setStickerScale(bgmVolume);
                }
            }
        });
    }

    /**
     * Runs on the GL thread, where the cropper must be created; a null collage turns cropping off
     * for recorded frames.
     */
    public void setCollage(final Collage newCollage) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                collage = newCollage;
                if (cropper == null) {
                    cropper = new CropTextureUtil(getContext());
                }
            }
        });
    }


    /**
     * Callbacks posted to the constructing thread around capture and frame saving.
     */
    public interface FrameCaptureListener {
        void onFrameSaved(String path);

        void onCaptureStart();

        void onCaptureStop();
    }

    /**
     * Receives the saved picture path, or null when writing failed.
     */
    public interface FileSavedListener {

        void onFileSaved(String path);
    }

    /**
     * One-shot callback for the next view size change.
     */
    public interface SizeChangeListener {
        void onSizeChange();
    }

    /**
     * Releases the encoder and recycles both source bitmaps on the caller's thread, and queues the
     * cropper teardown to the GL thread; the engine is released in onPause.
     */
    public void releaseResources() {
        if(encoder != null){
            encoder.release();
            encoder = null;
        }
        if (beautyBitmap != null && !beautyBitmap.isRecycled()) {
            beautyBitmap.recycle();
            beautyBitmap = null;
        }

        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (cropper != null) {
                    cropper.onDestroy();
                    cropper = null;
                }
            }
        });

    }

    /**
     * Null before the surface is created and after onPause.
     */
    public RenderEngine getMainEngine() {
        return mainEngine;
    }

    /**
     * Queued so the particle sticker is rebuilt on the GL thread.
     */
    public void refreshEngine() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mainEngine != null) {
                    mainEngine.updateParticleSticker();
                }
            }
        });
    }


    /**
     * Blocks the caller until the surface exists and the engine has rendered into bitmap; calling
     * it on the GL thread would wait for a task that thread can never run.
     */
    public void setBitmapSync(final Bitmap bitmap) {
        // A one-element array lets the queued runnable set the flag that the caller waits on.
        final boolean[] done = {false};
        synchronized (surfaceLock) {
            if (!surfaceReady) {
                try {
                    surfaceLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mainEngine != null) {
                    mainEngine.renderToBitmap(bitmap);
                }
                synchronized (encodeLock) {
                    done[0] = true;
                    encodeLock.notifyAll();
                }
            }
        });

        try {
            synchronized (encodeLock) {
                // The loop re-checks the flag so a wakeup before the task has run does not end the
                // wait.
                while (!done[0]) {
                    encodeLock.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // After a synchronous render the view counts as unmodified.
        modified = false;
    }

    /**
     * Switches the beauty library into editor mode, then renders origin through the engine into
     * beauty on the GL thread while the caller waits as in setBitmapSync.
     */
    public void processBitmapPair(final Bitmap origin, final Bitmap beauty) {
        final boolean[] done = {false};
        BeautyReflectUtil.beautifyUnInit();
        BeautyReflectUtil.beautifySetIsEditor(true);
        synchronized (surfaceLock) {
            if (!surfaceReady) {
                try {
                    surfaceLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mainEngine != null) {
                    RenderEngine engine = getMainEngine();
                    engine.setSourceBitmap(origin);
                    engine.renderFrame(true);
                    engine.renderToBitmap(beauty);
                }
                synchronized (encodeLock) {
                    done[0] = true;
                    encodeLock.notifyAll();
                }
            }
        });

        try {
            synchronized (encodeLock) {
                while (!done[0]) {
                    encodeLock.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        modified = false;
    }

    /**
     * Size of the last rendered output texture, after any collage crop.
     */
    public int getOutWidth() {
        return outWidth;
    }

    public int getOutHeight() {
        return outHeight;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public float getAspect() {
        return aspect;
    }

    /**
     * Applied through applyEngineParams on the next frame.
     */
    public void setAspect(float aspect) {
        this.aspect = aspect;
    }

    /**
     * Stored so a new engine receives the same parameters in onSurfaceCreated.
     */
    public void setParticles(final float[] params) {
        particles = params;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mainEngine != null) {
                    mainEngine.setFilterParams(params);
                }
            }
        });

    }

    /**
     * Stored parameters win; otherwise the engine's current ones are returned, or null without an
     * engine.
     */
    public float[] getParticles() {
        return particles != null ? particles : mainEngine == null ? null : mainEngine.getFilterParams();
    }

    /**
     * Calls the engine directly from the caller's thread; applyEngineParams sets it again on the
     * next frame, combined with initEnableEffect.
     */
    public void setOpenEffect(boolean openEffect) {
        this.openEffect = openEffect;
        if (mainEngine != null) {
            mainEngine.setTransformEnabled(openEffect);
        }
    }

    int markWidth;
    int markHeight;
    int markRotation;

    /**
     * Runs on the caller's thread and sets both live and pending arrays; the engine is updated
     * with deviceRotation, while the passed rotation is kept in markRotation.
     */
    public void setImageMarks(int width, int height, float[][] markspring, float[][] marks66,
                              float[][] marks3D, float[][] transMarks, float[][] lipMarks, float[] valid,
                              int rotaion) {
        markWidth = width;
        markHeight = height;
        pendingMarks = marks = markspring;
        pendingMarks66 = this.marks66 = marks66;
        pendingMarks3D = this.marks3D = marks3D;
        pendingTransMarks = this.transMarks = transMarks;
        pendingExtraMarks = extraMarks = lipMarks;
        pendingExtraParams = this.extraParams = valid;
        markRotation = rotaion;
        if (mainEngine != null) {
            mainEngine.updateStickerFaces(markspring, marks66, marks3D, transMarks, lipMarks, valid,
                    deviceRotation);
        }
    }

    /**
     * On the GL thread outside a capture, drops the frame and gives the engine an empty frame with
     * no landmarks.
     */
    public void clearImage() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (capturing) {
                    return;
                }
                nv21Data = null;
                if (mainEngine != null) {
                    mainEngine.processFrame(nv21Data, 0, 0, null, null, null, null, null, null, 0);
                }
            }
        });
    }

    /**
     * Called once a new engine has been built in onSurfaceCreated.
     */
    public interface SurfaceReadyListener {
        void onSurfaceReady();
    }

    /**
     * Receives the plain and the beautified render of the same source, once per registration.
     */
    public interface BitmapPairListener {
        void onBitmapPairReady(Bitmap origin, Bitmap beauty);
    }

    /**
     * Passed to the engine as rotation degrees on each frame unless saved sticker info supplies
     * its own orientation.
     */
    public void setPicRotate(int rotate) {
        this.picRotate = rotate;
    }

    /**
     * NONE means idle, PIC is handled by a single frame, and VIDEO stays until the encoder is
     * stopped.
     */
    public enum TYPE {
        NONE,
        PIC,
        VIDEO
    }
}
