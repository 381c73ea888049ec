/*
 * Drives an ordered chain of render components over a source texture. Callers load a bitmap or
 * byte frame, push face data and effect settings to the matching components, then call
 * renderFrame. renderFrame runs each component in ascending order through a pool of ping-pong
 * framebuffers and keeps the last texture produced for drawOutput or renderToBitmap. Components
 * are looked up by type in one list that is re-sorted whenever one is added or reordered. The
 * engine also listens to its components so it can move the filter stage after the stickers when a
 * mirror filter or a pause is reported.
 */
package com.lanrovo.render.engine;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.melnetor.gles.ShaderUtil;
import com.lanrovo.render.engine.callback.StickerCallback;
import com.lanrovo.render.engine.program.FilterDrawer;
import com.lanrovo.render.engine.renderer.TextureRenderer;
import com.lanrovo.render.engine.bean.FacialShapeLevel;
import com.lanrovo.render.engine.component.BrightnessComponent;
import com.lanrovo.render.engine.component.ColorAdjustComponent;
import com.lanrovo.render.engine.component.ComponentFactory;
import com.lanrovo.render.engine.component.ComponentType;
import com.lanrovo.render.engine.component.CpuBeautyComponent;
import com.lanrovo.render.engine.component.CropComponent;
import com.lanrovo.render.engine.component.FacialMakeupComponent;
import com.lanrovo.render.engine.component.FacialShapeComponent;
import com.lanrovo.render.engine.component.FilterComponent;
import com.lanrovo.render.engine.component.FrameEffectComponent;
import com.lanrovo.render.engine.component.GLBeautyComponent;
import com.lanrovo.render.engine.component.MaskMixComponent;
import com.lanrovo.render.engine.component.MirrorComponent;
import com.lanrovo.render.engine.component.NV21Component;
import com.lanrovo.render.engine.component.Point2dDrawerComponent;
import com.lanrovo.render.engine.component.RenderComponent;
import com.lanrovo.render.engine.component.RotateComponent;
import com.lanrovo.render.engine.component.StickerMultiComponent;
import com.lanrovo.render.engine.component.WatermarkComponent;
import com.lanrovo.render.engine.data.EditFrame;
import com.lanrovo.render.engine.data.Frame;
import com.lanrovo.render.engine.data.StickerConfigInfo;
import com.lanrovo.render.engine.util.FilterUtil;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;
import java.util.List;

/**
 * Receives filter, four-grid and enable callbacks from its components, because the constructor
 * registers the engine as each component's listener.
 */
public class RenderEngine implements RenderComponent.ComponentListener {
    private static final String TAG = RenderEngine.class.getSimpleName();

    /**
     * Two pairs of framebuffers. Pair 0 is sized to the frame and pair 1 to the swapped size used
     * after a 90-degree rotation; within a pair, the two alternate as render targets.
     */
    private FBO[][] fboPool = null;
    private Context context = null;
    /**
     * Input of the first component. processFrame recycles and nulls it, so byte frames start the
     * chain with no texture.
     */
    protected Texture sourceTexture = null;
    /**
     * Result of the most recent renderFrame; drawOutput and renderToBitmap read it.
     */
    protected Texture outputTexture = null;
    private TextureRenderer textureRenderer = null;
    /**
     * Size of the current source; renderFrame returns null while either value is 0.
     */
    private int width;
    private int height;
    private int offsetX = 0;
    private int offsetY = 0;

    // when set, the second FBO pair gets the swapped size for 90-degree rotations
    private boolean rotatedSize = true;

    private List<RenderComponent> components;
    private boolean transformEnabled = true;
    /**
     * True for rotations 0 and 180; forwarded to every component as its front-camera flag.
     */
    private boolean upright = true;
    /**
     * Gates the strength-based texture load in setSourceData.
     */
    private boolean supportsLut = false;

    /**
     * Last beauty level set; used as the default strength by setSourceData(byte[]).
     */
    private float beautyStrength = 0.0f;

    /**
     * List size minus one after the latest addComponent. removeSticker uses it only as a bound
     * check, and after sorting it need not point at the component just added.
     */
    int lastIndex = - 1;
    /**
     * Number of mirror stages appended; appendMirrorComponent adds one only while this is 0.
     */
    int mirrorCount = 0;

    /**
     * Last mirror flag from setRotationAndMirror; setCropRect uses it to reflect the crop
     * horizontally.
     */
    private boolean mirrored;
    /**
     * Reused holder for the crop region handed to the filter component.
     */
    private RectF cropRect = new RectF();

    /**
     * Last paused state reported by a component; while it is true, refreshFilter(false) won't move
     * the filter back to its default order.
     */
    private boolean filterPaused = false;

    /**
     * False when no component types were given or after clearComponents. Every list access checks
     * it first, so lookups then return null and setters do nothing.
     */
    private boolean componentsEnabled = false;

    /**
     * Allocates the four framebuffers once for reuse on every frame, builds the components,
     * registers the engine as their listener and places the filter. The listener step must follow
     * setComponents because it walks the list that call creates.
     */
    public RenderEngine(Context context, ComponentType[] options, boolean supportsLut) {
        this.context = context;
        this.supportsLut = supportsLut;
        fboPool = new FBO[2][];
        for (int i = 0; i < fboPool.length; i++ ) {
            fboPool[i] = new FBO[2];
            for (int j = 0; j < 2; j++ ) {
                fboPool[i][j] = new FBO();
                fboPool[i][j].initFBO();
            }
        }

        setComponents(options);

        // set component listeners
        setListeners(this);

        textureRenderer = new TextureRenderer();

        // The filter gets its default placement unless the current filter is a mirror filter or
        // filtering is paused.
        refreshFilter(false);
    }

    /**
     * Frees the texture renderer, all framebuffers and the source texture, then every component;
     * the framebuffer pool is gone afterwards.
     */
    public void release() {
        if (textureRenderer != null) {
            textureRenderer.recycle();
            textureRenderer = null;
        }
        for (FBO[] fbos : fboPool) {
            for (FBO fbo: fbos) {
                fbo.uninitFBO();
            }
        }
        fboPool = null;

        if (sourceTexture != null) {
            sourceTexture.recycle();
            sourceTexture = null;
        }

        clearComponents();
    }

    /**
     * When isMirror is true, the filter moves to one order past the multi-sticker stage, so it
     * runs after the stickers. Otherwise it returns to its default order, except when a mirror
     * filter is set or filtering is paused, in which case the later position is kept.
     */
    public void refreshFilter(boolean isMirror) {
        if (isMirror) {
            setComponentOrder(ComponentType.Filter, ComponentType.StickerMulti.order() + 1);
        } else if (!isMirrorFilter(getFilter()) && !filterPaused) {
            setComponentOrder(ComponentType.Filter, ComponentType.Filter.order());
        }
    }

    /**
     * A filter counts as a mirror filter when its root path ends with "mirror-l".
     */
    private boolean isMirrorFilter(Filter filter) {
        return filter != null && filter.mRoot != null && filter.mRoot.endsWith("mirror-l");
    }

    /**
     * Only 0 and 180 count as upright; any other value, such as 90 or 270, clears the flag. The
     * raw rotation also goes to the filter component.
     */
    public void setRotation(int rotation) {
        if (rotation == 0 || rotation == 180) {
            upright = true;
        } else {
            upright = false;
        }
        setFlipTexture(upright);

        // pass the rotation to the filter component
        FilterComponent filter = (FilterComponent)findComponent(ComponentType.Filter);
        if (filter != null) {
            filter.setOrientation(rotation);
        }
    }

    /**
     * The view size goes only to the beauty and sticker components; the engine's own width and
     * height stay those of the source.
     */
    public void setViewSize(int width, int height) {
        GLBeautyComponent beauty = (GLBeautyComponent)findComponent(ComponentType.GLBeauty);
        if (beauty != null) {
            beauty.resize(width, height);
        }

        StickerMultiComponent stickerMulti = (StickerMultiComponent)findComponent(ComponentType.StickerMulti);
        if(stickerMulti != null){
            stickerMulti.setSize(width,height);
        }

        updateComponents();
    }

    /**
     * A null bitmap is ignored and the previous source stays. The texture object is reused across
     * calls, and the engine size follows the bitmap.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            if (sourceTexture == null) {
                sourceTexture = new Texture();
            }
            sourceTexture.load(bitmap);
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
    }

    public void setSourceData(byte[] data) {
        setSourceData(data, beautyStrength);
    }

    /**
     * Uses the strength-based load only when strength exceeds 0.01, transforms are enabled and LUT
     * is supported. For example, a strength of 0.005, or supportsLut false, falls back to a plain
     * load. The size is then read back from the texture.
     */
    public void setSourceData(byte[] data, float strength) {
        if (sourceTexture == null) {
            sourceTexture = new Texture();
        }
        if (strength > 0.01f && transformEnabled && supportsLut) {
            sourceTexture.load(data, strength);
        } else {
            sourceTexture.load(data);
        }

        width = sourceTexture.getWidth();
        height = sourceTexture.getHeight();
    }

    /**
     * Drops the source texture, so renderFrame hands the first component a null texture. The raw
     * frame enters the pipeline through the beauty, CPU beauty and NV21 components instead, and
     * the stored size then feeds renderFrame's size check.
     */
    public void processFrame(byte[] frame, int width, int height) {
        if (sourceTexture != null) {
            sourceTexture.recycle();
            sourceTexture = null;
        }

        GLBeautyComponent beauty = (GLBeautyComponent)findComponent(ComponentType.GLBeauty);
        if (beauty != null) {
            beauty.setFrameData(frame, width, height, null);
        }

        CpuBeautyComponent cpuBeauty = (CpuBeautyComponent)findComponent(ComponentType.CPUBeauty);
        if (cpuBeauty != null) {
            cpuBeauty.processFrame(frame, width, height, null);
        }

        NV21Component nv21 = (NV21Component)findComponent(ComponentType.NV21Convertor);
        if (nv21 != null) {
            nv21.updateFrame(frame, width, height);
        }

        this.width = width;
        this.height = height;
    }

    /**
     * Works like the byte-frame overload but also distributes face landmarks. With null data, the
     * source texture and stored size stay as they were, and only the per-component frame and face
     * data is refreshed.
     */
    public void processFrame(byte[] data, int width, int height, float[][] points, float[][] leftEyePoints, float[][] rightEyePoints,
                             float[][] mouthPoints, float[][] nosePoints, float[] poseData, int orientation) {
        if (data != null) {
            if (sourceTexture != null) {
                sourceTexture.recycle();
                sourceTexture = null;
            }

            this.width = width;
            this.height = height;
        }

        GLBeautyComponent beauty = (GLBeautyComponent)findComponent(ComponentType.GLBeauty);
        if (beauty != null) {
            beauty.setFrameData(data, width, height, points);
        }

        FacialShapeComponent facialShape = (FacialShapeComponent)findComponent(ComponentType.FacialShape);
        if (facialShape != null) {
            facialShape.setFacePoints(points);
        }

        FacialMakeupComponent facialMakeup = (FacialMakeupComponent)findComponent(ComponentType.FacialMakeup);
        if (facialMakeup != null) {
            facialMakeup.setFacePoints(points);
        }

        CpuBeautyComponent cpuBeauty = (CpuBeautyComponent)findComponent(ComponentType.CPUBeauty);
        if (cpuBeauty != null) {
            cpuBeauty.processFrame(data, width, height, points);
        }

        NV21Component nv21 = (NV21Component)findComponent(ComponentType.NV21Convertor);
        if (nv21 != null) {
            nv21.updateFrame(data, width, height);
        }

        StickerMultiComponent stickerMulti = (StickerMultiComponent)findComponent(ComponentType.StickerMulti);
        if (stickerMulti != null) {
            stickerMulti.setFaceData(points, leftEyePoints, rightEyePoints, mouthPoints, nosePoints, poseData, orientation, width, height);
        }
    }

    /**
     * Refreshes the sticker's face data without touching the frame, using the size stored by the
     * last frame or bitmap.
     */
    public void updateStickerFaces(float[][] points, float[][] leftEyePoints, float[][] rightEyePoints,
                             float[][] mouthPoints, float[][] nosePoints, float[] poseData, int orientation) {
        StickerMultiComponent stickerMulti = (StickerMultiComponent)findComponent(ComponentType.StickerMulti);
        if (stickerMulti != null) {
            stickerMulti.setFaceData(points, leftEyePoints, rightEyePoints, mouthPoints, nosePoints, poseData, orientation, width, height);
        }
    }

    /**
     * Runs the sorted components in order: each reads the previous output and draws into a
     * framebuffer chosen from the pool. Returns null when no source size is known or a CPU
     * component fails. Returns the source texture unchanged when there is no component list.
     * Otherwise returns the last output, which is also stored in outputTexture.
     */
    @TargetApi(8)
    public Texture renderFrame(boolean isRTFrame) {
        // Real-time frames use one framebuffer pair that is resized per component. Other frames
        // pre-size both pairs and switch pairs on 90-degree rotations. The same flag reaches every
        // component as its mirror flag.
        setRotated(! isRTFrame);
        if (width == 0 || height == 0) {
            return null;
        }
        Texture texture = sourceTexture;
        int textureWidth = width;
        int textureHeight = height;

        List<RenderComponent> components = getComponents();
        if (components == null) {
            return texture;
        }

        // Both pair-0 targets start at the source size. With rotatedSize set, pair 1 gets the
        // swapped size; for example, 1280x720 gives 720x1280.
        FBO[] fbos = fboPool[0];
        for (int i = 0; i < 2; i++) {
            fboPool[0][i].setTexSize(textureWidth, textureHeight);
        }
        if (rotatedSize) {
            for (int i = 0; i < 2; i++) {
                fboPool[1][i].setTexSize(textureHeight, textureWidth);
            }
        }
        int fboIndex = 0;
        int rotationIndex = 0;
        for (int i = 0; i < components.size(); i++) {
            // fboIndex advances only when a component produces output, so consecutive producers
            // alternate targets and never draw into the target holding their input. Example: A
            // produces into target 0; B then uses target 1 but produces nothing, so the index
            // stays at 1; C draws into target 1 while reading A's output.
            fboIndex = fboIndex % fbos.length;
            RenderComponent component = components.get(i);
            if (rotatedSize) {
                if (component instanceof RotateComponent) {
                    RotateComponent rotate = (RotateComponent)component;
                    // A rotate stage turning by 90 or 270 switches to the other pair and keeps the
                    // current fboIndex.
                    if (rotate.getDegrees() % 180 == 90) {
                        rotationIndex = (rotationIndex + 1) % 2;
                        fbos = fboPool[rotationIndex];
                    }
                }
            } else {
                // Without rotatedSize, the target is resized at each step to whatever size the
                // previous producer left.
                fbos[fboIndex].setTexSize(textureWidth, textureHeight);
            }
            // Every component gets the engine-wide transform flag on each frame.
            component.setEnabled(transformEnabled);
            component.setFbo(fbos[fboIndex]);
            component.setTexture(texture);

            // The point drawer shows the facial-shape result as a single face, sized to the
            // texture at this point in the chain. Nothing is set when there is no facial-shape
            // component or no result.
            if (component instanceof Point2dDrawerComponent) {
                FacialShapeComponent facialShape = (FacialShapeComponent)findComponent(ComponentType.FacialShape);
                if (facialShape != null) {
                    float[] points = facialShape.getResult();
                    if (points != null) {
                        ((Point2dDrawerComponent)component).setPoints(new float[][]{points},
                                null, null, null, null, null, 0, textureWidth, textureHeight);
                    }
                }
            }
            boolean done = component.render();
            // A failing CPU component aborts the whole frame with null and leaves outputTexture as
            // it was. A GPU component that fails is skipped, and the previous texture flows on.
            if (component.usesCpu() && !done) {
                return null;
            }

            // The size is taken from the output texture, so a crop or rotation earlier in the
            // chain sets the size that later components see.
            if (done && component.getOutputTexture() != null) {
                texture = component.getOutputTexture();
                textureWidth = texture.getWidth();
                textureHeight = texture.getHeight();
                fboIndex++;
            }
        }
        outputTexture = texture;

        // Disable blend mode
        GLES20.glDisable(GLES20.GL_BLEND);

        return texture;
    }

    /**
     * Renders as a real-time frame. It also stores the source texture as output when the inner
     * call returned it early for lack of a component list, a case where renderFrame(true) leaves
     * outputTexture untouched.
     */
    public Texture renderFrame() {
        Texture texture = renderFrame(true);
        if (texture == null) return null;

        outputTexture = texture;
        return texture;
    }

    /**
     * Draws outputTexture through an empty filter into a temporary framebuffer of the bitmap's
     * size and reads the pixels into the bitmap. The read must happen while that framebuffer is
     * bound, before it is unbound and freed. Needs a prior renderFrame and returns the bitmap's
     * dimensions.
     */
    public Point renderToBitmap(Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        FilterDrawer drawer = new FilterDrawer(FilterUtil.getEmptyFilter());

        FBO fbo = new FBO();
        fbo.initFBO();
        fbo.setTexSize(bitmapWidth, bitmapHeight);

        // Binds the off-screen framebuffer as rendering target
        fbo.bindFrameBuffer();

        drawer.setTexture(outputTexture);
        drawer.draw();

        // Reads the content to bitmap
        ShaderUtil.glReadPixelsToBitmap(bitmap);
        ShaderUtil.checkGlError("glReadPixelsToBitmap");

        // Unbinds the framebuffer
        fbo.unbindFrameBuffer();
        fbo.uninitFBO();
        drawer.recycle();

        return new Point(bitmapWidth, bitmapHeight);
    }

    /**
     * Draws the last rendered output; does nothing before the first renderFrame that produced one.
     */
    public void drawOutput() {
        if (outputTexture != null) {
            textureRenderer.setTexture(outputTexture);
            textureRenderer.draw();
        }
    }

    /**
     * Also remembered as the default strength for later setSourceData(byte[]) calls.
     */
    public void setBeautyLevel(float level) {
        beautyStrength = level;
        GLBeautyComponent beauty = (GLBeautyComponent)findComponent(ComponentType.GLBeauty);
        if (beauty != null) {
            beauty.setBeautyLevel(level);
        }

        CpuBeautyComponent cpuBeauty = (CpuBeautyComponent)findComponent(ComponentType.CPUBeauty);
        if (cpuBeauty != null) {
            cpuBeauty.setBeautyLevel(level);
        }
    }

    public void setWhitening(float level) {
        GLBeautyComponent beauty = (GLBeautyComponent)findComponent(ComponentType.GLBeauty);
        if (beauty != null) {
            beauty.setWhiteLevel(level);
        }
    }

    /**
     * Fans one level object out: beauty and white strengths go to GL beauty, beauty strength goes
     * to CPU beauty and the stored default, and the whole object goes to the shape and makeup
     * components.
     */
    public void setFacialShapeLevel(FacialShapeLevel level) {
        beautyStrength = level.getBeautystrength();
        GLBeautyComponent beauty = (GLBeautyComponent)findComponent(ComponentType.GLBeauty);
        if (beauty != null) {
            beauty.setBeautyLevel(level.getBeautystrength());
            beauty.setWhiteLevel(level.getWhitestrength());
        }

        CpuBeautyComponent cpuBeauty = (CpuBeautyComponent)findComponent(ComponentType.CPUBeauty);
        if (cpuBeauty != null) {
            cpuBeauty.setBeautyLevel(level.getBeautystrength());
        }

        FacialShapeComponent facialShape = (FacialShapeComponent)findComponent(ComponentType.FacialShape);
        if (facialShape != null) {
            facialShape.setLevel(level);
        }

        FacialMakeupComponent facialMakeup = (FacialMakeupComponent)findComponent(ComponentType.FacialMakeup);
        if (facialMakeup != null) {
            facialMakeup.setLevel(level);
        }
    }

    private void updateComponents() {
        GLBeautyComponent beauty = (GLBeautyComponent)findComponent(ComponentType.GLBeauty);
        if (beauty != null) {
            beauty.reapplyLevels();
        }

        StickerMultiComponent stickerMulti = (StickerMultiComponent)findComponent(ComponentType.StickerMulti);
        if (stickerMulti != null) {
            stickerMulti.onPause();
        }
    }

    /**
     * Sets the facial-shape orientation and the rotate degrees and flips every component
     * horizontally through setMirror. It also sets the mirror stage's flip and records the flag so
     * later setCropRect calls reflect the crop.
     */
    public void setRotationAndMirror(int rotation, boolean isMirror) {
        FacialShapeComponent facialShape = (FacialShapeComponent)findComponent(ComponentType.FacialShape);
        if (facialShape != null) {
            facialShape.setOrientation(rotation);
        }

        RotateComponent rotate = (RotateComponent)findComponent(ComponentType.Rotate);
        if (rotate != null) {
            rotate.setDegrees(rotation);
        }
        setMirror(isMirror);
        MirrorComponent mirror = (MirrorComponent)findComponent(ComponentType.Mirror);
        if (mirror != null) {
            mirror.setFlipped(isMirror);
        }
        mirrored = isMirror;
    }

    /**
     * Adds a flipped mirror stage at the top of the chain, only when components exist, no upgrade
     * is forced and no mirror has been appended yet. A watermark on top keeps running last: with
     * the watermark at order 20, the mirror takes 20 and the watermark moves to 21. Otherwise the
     * mirror gets the top order plus one. Returns the new stage, or null.
     */
    public RenderComponent appendMirrorComponent(boolean isForcingUpgrade) {
        RenderComponent topComponent = getTopComponent();
        if (topComponent != null && !isForcingUpgrade && mirrorCount == 0) {
            MirrorComponent mirror = new MirrorComponent(context);
            if (topComponent instanceof WatermarkComponent) {
                mirror.setOrder(topComponent.getOrder());
                topComponent.setOrder(topComponent.getOrder() + 1);
            } else {
                mirror.setOrder(topComponent.getOrder() + 1);
            }
            mirror.setFlipped(true);
            addComponent(mirror);
            synchronized (this) {
                this.mirrorCount++;
            }
            return mirror;
        }
        return null;
    }

    /**
     * Ignores anything that isn't a MirrorComponent. The stage is removed by identity and not
     * released here. The count resets to 0, so a new mirror can be appended.
     */
    public void removeMirrorComponent(RenderComponent component) {
        if (component == null || !(component instanceof MirrorComponent)) {
            return;
        }

        removeComponentInstance(component);
        synchronized (this) {
            this.mirrorCount = 0;
        }
    }

    /**
     * Inserts a new rotate stage two orders below the watermark; for example, a watermark at 21
     * gives a rotate at 19. addComponent drops it when that order is taken, so a repeat call with
     * the same watermark order adds nothing.
     */
    public void setWatermarkRotation(int degrees) {
        if (componentsEnabled) {
            // sort
            sortComponents();
            RenderComponent watermark = findComponent(ComponentType.WaterMark);
            if (watermark != null) {
                RotateComponent rotate = new RotateComponent(context);
                rotate.setOrder(watermark.getOrder() - 2);
                rotate.setDegrees(degrees);
                addComponent(rotate);
            }
        }
    }

    /**
     * Keeps at most one watermark stage: returns null when components are disabled or a watermark
     * already exists.
     */
    public RenderComponent addWatermark(Watermark watermark) {
        if (componentsEnabled && findComponent(ComponentType.WaterMark) == null) {
            WatermarkComponent component = new WatermarkComponent(context);
            component.setWatermark(watermark);
            addComponent(component);
            return component;
        }
        return null;
    }

    /**
     * Removes and releases every watermark stage.
     */
    public void removeWatermark() {
        if (componentsEnabled) {
            removeComponent(ComponentType.WaterMark);
        }
    }

    /**
     * A non-null filter first repositions the filter stage, after the stickers for a mirror
     * filter. A null filter skips that step and is passed on as it is.
     */
    public void setFilter(Filter filter, int strength) {
        if (filter != null) {
            refreshFilter(isMirrorFilter(filter));
        }
        FilterComponent filterCom = (FilterComponent)findComponent(ComponentType.Filter);
        if (filterCom != null) {
            filterCom.setFilter(filter, strength);
        }
    }

    public Filter getFilter() {
        FilterComponent filterCom = (FilterComponent)findComponent(ComponentType.Filter);
        return filterCom != null ? filterCom.getFilter() : null;
    }

    public RectF getFilterRect() {
        FilterComponent filterCom = (FilterComponent)findComponent(ComponentType.Filter);
        return filterCom != null ? filterCom.getRegion() : null;
    }

    /**
     * When mirrored, the normalized region is reflected about x = 0.5, so left 0.1 and right 0.4
     * become left 0.6 and right 0.9. The new left is computed into a temporary first because right
     * is overwritten before left.
     */
    public synchronized void setCropRect(RectF region) {
        // A null region is ignored and the previous crop stays.
        if (region == null) return;

        cropRect.set(region);
        if (mirrored) {
            float left = 1.0f - cropRect.right;
            cropRect.right = 1.0f - cropRect.left;
            cropRect.left = left;
        }

        FilterComponent filterCom = (FilterComponent)findComponent(ComponentType.Filter);
        if (filterCom != null) {
            filterCom.setRegion(cropRect);
        }
    }

    public void setFilterIntensity(float f) {
        FilterComponent filterCom = (FilterComponent)findComponent(ComponentType.Filter);
        if (filterCom != null) {
            filterCom.setStrength(f);
        }
    }

    public void setFilterParams(float[] params) {
        FilterComponent filterCom = (FilterComponent)findComponent(ComponentType.Filter);
        if (filterCom != null) {
            filterCom.setFilterParams(params);
        }
    }

    public float[] getFilterParams() {
        FilterComponent filterCom = (FilterComponent)findComponent(ComponentType.Filter);
        return filterCom != null ? filterCom.getFilterParams() : null;
    }

    public void setSticker(String sticker, StickerCallback listener) {
        StickerMultiComponent stickerMulti = (StickerMultiComponent) findComponent(ComponentType.StickerMulti);
        if (stickerMulti != null) {
            stickerMulti.setSticker(sticker, listener);
        }
    }

    private StickerConfigInfo getStickerConfig() {
        StickerMultiComponent stickerMulti = (StickerMultiComponent) findComponent(ComponentType.StickerMulti);
        return stickerMulti != null ? stickerMulti.getStickerConfig() : null;
    }

    public int[][] getStickerPoints() {
        StickerMultiComponent stickerMulti = (StickerMultiComponent) findComponent(ComponentType.StickerMulti);
        return stickerMulti != null ? stickerMulti.getStickerData() : null;
    }

    public void setStickerPoints(int[][] points) {
        StickerMultiComponent stickerMulti = (StickerMultiComponent) findComponent(ComponentType.StickerMulti);
        if (stickerMulti != null) {
            stickerMulti.setStickerData(points);
        }
    }

    /**
     * Resumes the multi-sticker stage. When components exist, lastIndex is in range and a mirror
     * was appended, it also lowers the mirror count by one.
     */
    public void removeSticker() {
        StickerMultiComponent stickerMulti = (StickerMultiComponent) findComponent(ComponentType.StickerMulti);
        if (stickerMulti != null) {
            stickerMulti.onResume();
        }
        if (componentsEnabled && components != null && lastIndex >= 0 && components.size() > lastIndex && this.mirrorCount > 0) {
            this.mirrorCount--;
        }
    }

    public void setStickerScale(float scale) {
        StickerMultiComponent sticker = (StickerMultiComponent) findComponent(ComponentType.StickerMulti);
        if (sticker != null) {
            sticker.setIntensity(scale);
        }
    }

    /**
     * Resets the sticker only for particle stickers; the config is null when there is no sticker
     * stage.
     */
    public void updateParticleSticker() {
        if (getStickerConfig() != null && getStickerConfig().isParticleSticker()) {
            StickerMultiComponent sticker = (StickerMultiComponent) findComponent(ComponentType.StickerMulti);
            if (sticker != null) {
                sticker.reset();
            }
        }
    }

    /**
     * The X parameter drives the sticker's enlarge level.
     */
    public void setStickerParamX(float x) {
        StickerMultiComponent sticker = (StickerMultiComponent) findComponent(ComponentType.StickerMulti);
        if (sticker != null) {
            sticker.setEnlargeLevel(x);
        }
    }

    /**
     * The Y parameter drives the sticker's slim level.
     */
    public void setStickerParamY(float y) {
        StickerMultiComponent sticker = (StickerMultiComponent) findComponent(ComponentType.StickerMulti);
        if (sticker != null) {
            sticker.setSlimLevel(y);
        }
    }

    public void setCropRatio(float ratio) {
        CropComponent crop = (CropComponent) findComponent(ComponentType.Crop);
        if (crop != null) {
            crop.setCropRatio(ratio);
        }
    }

    public void setBrightness(float percent) {
        BrightnessComponent brightness = (BrightnessComponent) findComponent(ComponentType.Brightness);
        if (brightness != null) {
            brightness.setBrightness(percent);
        }
    }

    public void setContrast(float percent) {
        BrightnessComponent brightness = (BrightnessComponent) findComponent(ComponentType.Brightness);
        if (brightness != null) {
            brightness.setSaturation(percent);
        }
    }

    public void setShadow(float percent) {
        BrightnessComponent brightness = (BrightnessComponent) findComponent(ComponentType.Brightness);
        if (brightness != null) {
            brightness.setContrast(percent);
        }
    }

    public void updateWatermark(Watermark watermark) {
        WatermarkComponent watermarkCom = (WatermarkComponent) findComponent(ComponentType.WaterMark);
        if (watermarkCom != null) {
            watermarkCom.setWatermark(watermark);
        }
    }

    public void setFrame(Frame frame) {
        FrameEffectComponent frameCom = (FrameEffectComponent) findComponent(ComponentType.FrameEffect);
        if (frameCom != null) {
            frameCom.setFrame(frame);
        }
    }

    public void setFrame(EditFrame frame) {
        FrameEffectComponent frameCom = (FrameEffectComponent) findComponent(ComponentType.FrameEffect);
        if (frameCom != null) {
            frameCom.setEditFrame(frame);
        }
    }

    /**
     * Returns the frame stage's operate index, or 0 when there is no frame stage.
     */
    public int getFrameEffectType() {
        FrameEffectComponent frameCom = (FrameEffectComponent) findComponent(ComponentType.FrameEffect);
        return frameCom != null ? frameCom.getOperateIndex() : 0;
    }

    public void setFrameEffectIndex(int operatePosition) {
        FrameEffectComponent frameCom = (FrameEffectComponent) findComponent(ComponentType.FrameEffect);
        if (frameCom != null) {
            frameCom.setOperateIndex(operatePosition);
        }
    }

    public void setFrameEffectPath(String scaleType) {
        FrameEffectComponent frameCom = (FrameEffectComponent) findComponent(ComponentType.FrameEffect);
        if (frameCom != null) {
            frameCom.setScaleType(scaleType);
        }
    }

    /**
     * Reports the frame stage's center-crop flag, or false when there is no frame stage.
     */
    public boolean isFrameEffectEnabled() {
        FrameEffectComponent frameCom = (FrameEffectComponent) findComponent(ComponentType.FrameEffect);
        return frameCom != null ? frameCom.isCenterCrop() : false;
    }

    public void setMaskBitmap(Bitmap bitmap) {
        MaskMixComponent maskMixCom = (MaskMixComponent) findComponent(ComponentType.MaskMix);
        if (maskMixCom != null) {
            maskMixCom.setMask(bitmap);
        }
    }

    public void setExposure(float v) {
        ColorAdjustComponent colorAdjustCom = (ColorAdjustComponent) findComponent(ComponentType.ColorAdjust);
        if (colorAdjustCom != null) {
            colorAdjustCom.setExposure(v);
        }
    }

    public void setHue(float v) {
        ColorAdjustComponent colorAdjustCom = (ColorAdjustComponent) findComponent(ComponentType.ColorAdjust);
        if (colorAdjustCom != null) {
            colorAdjustCom.setHue(v);
        }
    }

    public void setSaturation(float v) {
        ColorAdjustComponent colorAdjustCom = (ColorAdjustComponent) findComponent(ComponentType.ColorAdjust);
        if (colorAdjustCom != null) {
            colorAdjustCom.setSaturation(v);
        }
    }

    public void setLightness(float v) {
        ColorAdjustComponent colorAdjustCom = (ColorAdjustComponent) findComponent(ComponentType.ColorAdjust);
        if (colorAdjustCom != null) {
            colorAdjustCom.setExposure(v);
        }
    }

    public void setColorContrast(float v) {
        ColorAdjustComponent colorAdjustCom = (ColorAdjustComponent) findComponent(ComponentType.ColorAdjust);
        if (colorAdjustCom != null) {
            colorAdjustCom.setContrast(v);
        }
    }

    public void setTemperature(float v) {
        ColorAdjustComponent colorAdjustCom = (ColorAdjustComponent) findComponent(ComponentType.ColorAdjust);
        if (colorAdjustCom != null) {
            colorAdjustCom.setTemperature(v);
        }
    }

    public void setTint(float v) {
        ColorAdjustComponent colorAdjustCom = (ColorAdjustComponent) findComponent(ComponentType.ColorAdjust);
        if (colorAdjustCom != null) {
            colorAdjustCom.setTint(v);
        }
    }

    public void setSharpen(float v) {
        ColorAdjustComponent colorAdjustCom = (ColorAdjustComponent) findComponent(ComponentType.ColorAdjust);
        if (colorAdjustCom != null) {
            colorAdjustCom.setSharpness(v);
        }
    }

    public void setVignette(float v) {
        ColorAdjustComponent colorAdjustCom = (ColorAdjustComponent) findComponent(ComponentType.ColorAdjust);
        if (colorAdjustCom != null) {
            colorAdjustCom.setVignette(v);
        }
    }

    @Override
    public void onFilterChanged(Filter filter, int strength) {
        // Null filters from a component are ignored, so this callback never clears the filter.
        if (filter != null) {
            setFilter(filter, strength);
        }
    }

    /**
     * A four-grid sticker brings a filter for each cell, so the chain's own filter is dropped.
     */
    @Override
    public void onFourGridChanged(boolean fourGrid) {
        // Only true clears the filter; false leaves the current one in place.
        if (fourGrid) {
            setFilter(null, 0);
        }
    }

    /**
     * A pause moves the filter after the stickers; resuming restores its default order unless a
     * mirror filter is set.
     */
    @Override
    public void onEnabledChanged(boolean paused) {
        filterPaused = paused;
        refreshFilter(paused);
    }

    /**
     * The flipped state makes the filter stage bypass itself.
     */
    public void setFilterFlip(boolean isFlipped) {
        FilterComponent filter = (FilterComponent)findComponent(ComponentType.Filter);
        if (filter != null) {
            filter.setBypass(isFlipped);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    // Components
    public void setComponents(ComponentType[] types) {
        // Null or empty types disable the components and leave any existing list in place.
        if (types == null || (types != null && types.length == 0)) {
            componentsEnabled = false;
            return;
        }
        // Components are enabled before adding because addComponent refuses while disabled.
        // Previous components are released and replaced, null results from the factory are
        // skipped, and a type whose order is already taken is dropped.
        componentsEnabled = true;
        if (components != null) {
            for (int i = 0; i < components.size(); i++) {
                components.get(i).release();
            }
            components = null;
        }
        components = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            RenderComponent component = ComponentFactory.createComponent(types[i], context);
            if (component != null) {
                addComponent(component);
            }
        }
    }

    /**
     * Orders must be unique, so a component whose order is taken is dropped. The list stays sorted
     * by order after each add.
     */
    private void addComponent(RenderComponent component) {
        if (componentsEnabled && !hasOrder(component.getOrder())) {
            components.add(component);
            lastIndex = components.size() - 1;
            sortComponents();
        }
    }

    /**
     * Removes and releases every component of the type; the iterator allows removal during the
     * walk.
     */
    private void removeComponent(ComponentType type) {
        if (componentsEnabled) {
            ListIterator<RenderComponent> it = components.listIterator();
            while (it.hasNext()) {
                RenderComponent component = it.next();
                if (component.getType() == type) {
                    it.remove();
                    component.release();
                }
            }
        }
    }

    /**
     * Removes by identity without releasing, so the caller keeps the component.
     */
    private void removeComponentInstance(RenderComponent components) {
        if (componentsEnabled) {
            ListIterator<RenderComponent> it = this.components.listIterator();
            while (it.hasNext()) {
                RenderComponent component = it.next();
                if (component == components) {
                    it.remove();
                }
            }
        }
    }

    private void setListeners(RenderComponent.ComponentListener listener) {
        if (componentsEnabled) {
            ListIterator<RenderComponent> it = components.listIterator();
            while (it.hasNext()) {
                RenderComponent component = it.next();
                component.setListener(listener);
            }
        }
    }

    /**
     * Linear scan; always false while components are disabled.
     */
    private boolean hasOrder(int order) {
        if (componentsEnabled) {
            for (RenderComponent component : components) {
                if (component.getOrder() == order) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Ascending order is render order. Collections.sort is stable, so components that share an
     * order through setComponentOrder keep their relative positions.
     */
    private void sortComponents() {
        if (components != null) {
            Collections.sort(components, new Comparator() {
                public int compare(Object obj1, Object obj2) {
                    return compareByOrder((RenderComponent) obj1, (RenderComponent) obj2);
                }

                public int compareByOrder(RenderComponent comp1, RenderComponent comp2) {
                    return comp1.getOrder() - comp2.getOrder();
                }
            });
        }
    }

    /**
     * Sorts first so the last element has the highest order.
     */
    private RenderComponent getTopComponent() {
        if (! componentsEnabled) return null;

        sortComponents();
        return components.get(components.size() - 1);
    }

    /**
     * Returns the first component of the type in the current sorted order, or null when components
     * are disabled or the type is absent.
     */
    public RenderComponent findComponent(ComponentType type){
        if (componentsEnabled) {
            for (RenderComponent component : components) {
                if (component.getType() == type) {
                    return component;
                }
            }
        }
        return null;
    }

    public List<RenderComponent> getComponents() {
        return components;
    }

    /**
     * Stores whether both framebuffer pairs are pre-sized for the next frame, and forwards the
     * same flag to each component as its mirror flag.
     */
    public void setRotated(boolean flipY) {
        rotatedSize = flipY;
        if (componentsEnabled) {
            for (RenderComponent component : components) {
                component.setMirror(flipY);
            }
        }
    }

    /**
     * Forwards the upright flag from setRotation as each component's front-camera flag.
     */
    public void setFlipTexture(boolean frontCamera) {
        if (componentsEnabled) {
            for (RenderComponent component : components) {
                component.setFrontCamera(frontCamera);
            }
        }
    }

    /**
     * Sets horizontal flip on every component.
     */
    public void setMirror(boolean mirror) {
        if (componentsEnabled) {
            for (RenderComponent component : components) {
                component.setFlipX(mirror);
            }
        }
    }

    /**
     * Reorders every component of the type and re-sorts; unlike addComponent, this doesn't reject
     * an order already in use.
     */
    public void setComponentOrder(ComponentType type, int order) {
        if (componentsEnabled) {
            for (RenderComponent component : components) {
                if (component.getType() == type) {
                    component.setOrder(order);
                }
            }

            sortComponents();
        }
    }

    /**
     * renderFrame and setSourceData read this on their next call.
     */
    public void setTransformEnabled(boolean enabled) {
        this.transformEnabled = enabled;
    }

    /**
     * Releases all components and disables lookups; setComponents can rebuild them.
     */
    public void clearComponents() {
        if (components != null) {
            for (int i = 0; i < components.size(); i++) {
                components.get(i).release();
            }
            components = null;
        }
        componentsEnabled = false;
    }

    /**
     * One flag sets the sticker's restored flag, the GL beauty flip and the facial-shape secondary
     * enable.
     */
    public void setPreviewMode(boolean enabled) {
        StickerMultiComponent stickerMulti = (StickerMultiComponent)findComponent(ComponentType.StickerMulti);
        if (stickerMulti != null) {
            stickerMulti.setRestoredFlag(enabled);
        }

        GLBeautyComponent glbeauty = (GLBeautyComponent)findComponent(ComponentType.GLBeauty);
        if (glbeauty != null) {
            glbeauty.setFlipped(enabled);
        }

        FacialShapeComponent facialShape = (FacialShapeComponent)findComponent(ComponentType.FacialShape);
        if (facialShape != null) {
            facialShape.setEnabled2(enabled);
        }
    }

    /**
     * Forwards the degrees to every component.
     */
    public void setRotationDegrees(int degrees) {
        if (componentsEnabled) {
            for (RenderComponent component : components) {
                component.setRotation(degrees);
            }
        }
    }
}
