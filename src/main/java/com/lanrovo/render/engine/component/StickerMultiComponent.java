/*
 * Renders face stickers into the engine's output buffer in one of three modes chosen by the
 * package configuration: a single sticker layer, four layers drawn into the four cells of a grid,
 * or a pipeline that swaps the single layer for a new one as a frame counter reaches each stage's
 * count. setSticker must run first: it reads the package configuration, builds the layers and the
 * intermediate buffer, and reports the package filter through the listener. render then runs once
 * per frame, while the setters forward face data, sizes, flip, mirror and levels to every existing
 * layer. The shared FaceData receives landmarks and the active configuration, and each layer reads
 * it when updating faces.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.text.TextUtils;

import com.lanrovo.render.engine.face.FaceData;
import com.lanrovo.render.engine.callback.StickerCallback;
import com.lanrovo.render.engine.filter.StickerRenderer;
import com.lanrovo.render.engine.program.BlendFilter;
import com.lanrovo.render.engine.program.FourGridBuffer;
import com.lanrovo.render.engine.data.PipeLineInfo;
import com.lanrovo.render.engine.data.StickerConfigInfo;
import com.lanrovo.render.engine.util.FilterMapHelper;
import com.lanrovo.render.engine.util.RestoreUtil;
import com.cydelor.common.utils.Logger;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

/**
 * A scheme for rendering multiple layers of stickers.
 */
public class StickerMultiComponent extends RenderComponent {

    private final static String TAG = StickerMultiComponent.class.getSimpleName();
    private final static float preEnlargeLevel = StickerConfigInfo.PRE_ENLARGE_LEVEL;
    private final static float preSlimLevel = StickerConfigInfo.PRE_SLIM_LEVEL;

    /**
     * Fixed four slots: four-grid mode fills all of them, while the single and pipeline modes use
     * only slot 0 and release the rest. release sets the array to null, after which every method
     * that checks for null skips its layers.
     */
    private StickerComponent[] stickerLayers = new StickerComponent[4];
    private FourGridBuffer fourGridBuffer = null;
    /**
     * Intermediate target that each four-grid layer renders into before its output is copied to a
     * grid cell; setSticker creates it for four-grid packages and frees it for all others.
     */
    private FBO frameBuffer = null;
    /**
     * Size handed to each newly created layer in setSticker and applyPipeLine; set by setSize.
     */
    private int texWidth = 0;
    private int texHeight = 0;
    private BlendFilter holder;
    /**
     * Kept so that a pipeline stage change can pass the same callback when it re-configures the
     * face data.
     */
    private StickerCallback params;

    // Path of the current sticker package
    private String stickerDir = null;
    private StickerConfigInfo stickerConfig = null;
    /**
     * Shared face data: receives landmarks in setFaceData and the active config in setSticker and
     * at each pipeline stage, and is passed to every layer's updateFaces.
     */
    private FaceData filterEngine = null;

    // Pipe Line Vars
    private int pipeLineIndex = 0;
    /**
     * Stage list taken from the config in setSticker; render consults it only while the config is
     * a pipeline. Each stage's conditionBean.count is compared against pipeLineIndex, the number
     * of render calls since the sequence started.
     */
    private PipeLineInfo[] pipeLineInfos = null;    // Sticker configuration information for rendering pipelines
    private String[] pipeLineStickerDirs = null;    // Multiple Sticker Rendering Pipeline Directory Saver

    // LUT restore flag
    private boolean filterRestored = false;

    public StickerMultiComponent(Context context) {
        super(context, ComponentType.StickerMulti);
        init(context, false);
    }

    @Override
    public void init(Context context, boolean receiver) {
        super.init(context, receiver);
        filterEngine = new FaceData();
        // Slot 0 is filled here so the single-layer path of render has a layer before any
        // setSticker call.
        this.stickerLayers[0] = new StickerComponent(context);
    }

    @Override
    public void release() {
        // Frees the intermediate buffer, every layer, the grid drawer and the blend filter;
        // stickerLayers itself becomes null, so later setter calls find no layer to update.
        if (frameBuffer != null) {
            frameBuffer.uninitFBO();
            frameBuffer = null;
        }

        if (stickerLayers != null && stickerLayers.length > 0) {
            for (int i = 0; i < stickerLayers.length; i++) {
                if (stickerLayers[i] != null) {
                    stickerLayers[i].release();
                    stickerLayers[i] = null;
                }
            }

            stickerLayers = null;
        }

        if (fourGridBuffer != null) {
            fourGridBuffer.recycle();
            fourGridBuffer = null;
        }

        if (holder != null) {
            holder.recycle();
            holder = null;
        }
    }


    @Override
    public boolean render() {
        // Nothing can be drawn without the target buffer and input texture supplied by the engine,
        // so false reports the frame as not rendered.
        if (fbo == null || texture == null) {
            return false;
        }

        // Stage switching runs before drawing, so a stage whose count equals the current index is
        // already active for this frame.
        if (stickerConfig != null && stickerConfig.isPipeLine() && pipeLineInfos != null) {
            applyPipeLine();
        }

        int w = texture.getWidth();
        int h = texture.getHeight();

        // Four-grid: each of the four layers renders the full input texture into frameBuffer, and
        // that output is then drawn into grid cell i of fbo. Every slot must hold a layer and
        // frameBuffer must exist, otherwise the method stops with false.
        if (stickerConfig != null && stickerConfig.isFourGrid()) {
            Texture originTexture;

            for (int i = 0; i < stickerLayers.length; i++) {
                if (frameBuffer != null && stickerLayers[i] != null) {
                    // Each layer starts again from the original input rather than the previous
                    // layer's output, so the four cells show independent effects of the same
                    // frame.
                    originTexture = texture;

                    // Each layer renders the input texture into the intermediate FBO.
                    if (stickerLayers[i] != null) {
                        frameBuffer.setTexSize(w, h);

                        stickerLayers[i].setFbo(frameBuffer);
                        stickerLayers[i].setTexture(originTexture);
                        if (!stickerLayers[i].render()) {
                            Logger.d(TAG, "four grid draw failed!!!");
                            return false;
                        }

                        // The layer's result texture replaces the input for the grid draw below.
                        originTexture = stickerLayers[i].getOutputTexture();
                    }

                    // Draw the layer output into its grid cell.
                    if (fourGridBuffer == null) {
                        fourGridBuffer = new FourGridBuffer();
                    }

                    // The grid drawer writes into the final target at the full input size;
                    // drawGrid(i) picks which quarter receives this layer.
                    fbo.setTexSize(w, h);
                    fbo.bindFrameBuffer();
                    fourGridBuffer.setTexture(originTexture);
                    fourGridBuffer.drawGrid(i);
                    fbo.unbindFrameBuffer();
                } else {
                    // Missing buffer or layer
                    return false;
                }
            }
            return true;
        } else {
            // Single and pipeline modes: slot 0 renders straight into the engine's fbo with no
            // intermediate buffer.
            if (stickerLayers[0] != null) {
                Texture originTexture = texture;

                fbo.setTexSize(w, h);
                stickerLayers[0].setFbo(fbo);
                stickerLayers[0].setTexture(originTexture);
                if (stickerLayers[0].render()) {
                    return true;
                }

                Logger.d(TAG, "single sticker draw failed!!!");
                return false;
            }
        }
        return false;
    }

    /**
     * Every stage whose count equals pipeLineIndex replaces slot 0 with a new layer for that
     * stage's directory, releasing the old layer, and points the face data at the new layer's
     * config. For example, with counts 0 and 30 the first render builds stage 0, the index then
     * rises by one on every call whether or not a stage fired, and the 31st render builds stage 1.
     * A stage whose index lies outside pipeLineStickerDirs builds nothing.
     */
    private void applyPipeLine() {
        // Traverse the pipeline rendering configuration and determine whether special rendering is required.
        for (int i = 0; i < pipeLineInfos.length; i++) {
            if (pipeLineIndex == pipeLineInfos[i].conditionBean.count) {
                StickerComponent startSticker = null;

                // Destroy the previous rendering object
                if (stickerLayers[0] != null) {
                    stickerLayers[0].release();
                }

                // Create a new sticker renderer for the directory of this pipeline stage.
                if (pipeLineStickerDirs != null && pipeLineStickerDirs.length > i) {
                    startSticker = new StickerComponent(context);
                    // The new layer takes the stored texture size, because setSize only reached
                    // the layers that existed when it was called.
                    startSticker.setPreviewSize(texWidth, texHeight);
                    startSticker.setStickerPath(pipeLineStickerDirs[i]);
                }

                if (startSticker != null) {
                    final PipeLineInfo pipeLineInfo = stickerConfig.getmPipeLineInfos()[i];
                    final int currentIndex = i;

                    if (stickerLayers[0] != null) {
                        stickerLayers[0].release();
                    }
                    stickerLayers[0] = startSticker;

                    // Event listener, one interface: render completed
                    stickerLayers[0].setListener(new StickerRenderer.StickerListener() {
                        @Override
                        public void onRenderComplete() {
                            // When a non-repeating stage (repeat 0) finishes, the last stage sets
                            // the index back to 0 so the next render rebuilds the stage with count
                            // 0 and the sequence restarts. Earlier stages only reset their
                            // renderer and wait for the counter to reach the next stage.
                            if (pipeLineInfo.conditionBean.repeat == 0) {  // Single rendering case
                                if (currentIndex == pipeLineInfos.length - 1) {
                                    pipeLineIndex = 0;
                                } else {
                                    stickerLayers[0].resetRenderer();
                                }
                            }
                        }
                    });

                    // Pass the new sticker's configuration to the face data
                    filterEngine.setConfig(stickerLayers[0].getConfigInfo(), params);
                }
            }
        }

        // Add one rendering
        pipeLineIndex++;
    }

    // Set up the filter effects
    private void applyFilter(Filter lut, int index) {
        // Filter changes are only reported to the listener, and a null lut is passed on unchanged.
        if (listener != null) {
            listener.onFilterChanged(lut, index);
        }
    }

    /**
     * Set the sticker package data and initialize the LUT.
     *
     * @param path package path.
     */
    public void setSticker(String path, StickerCallback params) {
        // Do not repeat settings in the case of the same path.
        if (!TextUtils.isEmpty(path) && path.equals(stickerDir)) {
            // A repeated non-empty path keeps the current layers and filter. An empty path never
            // returns here, so it always reloads the fallback package.
            return;
        }

        // The local path of the sticker
        stickerDir = path;

        // The config is read from <path>/Scene/Config. An empty path falls back to the bundled
        // sticker/-1000.bundle package, and path is reassigned so the later steps use that
        // package.
        if (!TextUtils.isEmpty(path)) {
            // Initialize the configuration information
            stickerConfig = new StickerConfigInfo(context, path + "/Scene/" + "Config");
        } else {
            path = "sticker/-1000.bundle";
            stickerConfig = new StickerConfigInfo(context, path + "/Scene/" + "Config");
        }

        this.params = params;

        // Set up the face filter
        filterEngine.setConfig(stickerConfig, params);

        int stickerNum = 0;
        String[] filterClassName = null;
        String[] stickerPaths = null;

        if (stickerConfig != null) {
            // Four-grid needs the intermediate buffer, which is created once and reused across
            // four-grid packages.
            if (stickerConfig.isFourGrid()) {  // Four-grid rendering
                filterClassName = stickerConfig.getFourGridsFilterClassName();
                stickerPaths = stickerConfig.getFourGridsStickerDirs();

                if (frameBuffer == null) {
                    frameBuffer = new FBO();
                    frameBuffer.initFBO();
                }
            } else {
                if (stickerConfig.isPipeLine()) {    // Rendering based on multiple object instances
                    filterClassName = stickerConfig.getPipeLineFilters();
                    stickerPaths = stickerConfig.getPipeLineStickerDirs();
                    // Pipeline mode keeps the stage list and directories for applyPipeLine, and
                    // the index restarts at the first stage. Slot 0 is first built below from the
                    // first stage directory.
                    pipeLineInfos = stickerConfig.getmPipeLineInfos();
                    pipeLineStickerDirs = stickerPaths;
                    // The new sequence starts at its first stage.
                    pipeLineIndex = 0;
                } else {    // Ordinary single sticker rendering
                    // A plain package renders from its own Scene directory with the single filter
                    // named in its config.
                    stickerPaths = new String[]{path + "/Scene/"};
                    filterClassName = new String[]{stickerConfig.getFilterClassName()};
                }

                // Non-grid modes draw straight into fbo, so the intermediate buffer is freed.
                if (frameBuffer != null) {
                    frameBuffer.uninitFBO();
                    frameBuffer = null;
                }
            }
        }

        // Each package gets fresh layers. Slots below stickerNum (4 for four-grid, 1 otherwise)
        // are rebuilt from stickerPaths[i] and filterClassName[i], so both arrays need at least
        // that many entries, and the higher slots are released. New layers copy the current size,
        // flip and mirror, because those setters only reach layers that exist when they are
        // called.
        if (stickerLayers != null && stickerPaths != null) {
            stickerNum = stickerConfig.isFourGrid() ? 4 : 1;
            for (int i = 0; i < stickerLayers.length; i++) {
                if (i < stickerNum) {
                    if (stickerLayers[i] != null) {
                        stickerLayers[i].release();
                        stickerLayers[i] = null;
                    }
                    stickerLayers[i] = new StickerComponent(context);
                    stickerLayers[i].setPreviewSize(texWidth, texHeight);
                    stickerLayers[i].setStickerPath(stickerPaths[i]);
                    stickerLayers[i].applyFilter(filterClassName[i], 0);
                    stickerLayers[i].setFlipX(flipX);
                    stickerLayers[i].setMirror(mirror);
                } else {
                    if (stickerLayers[i] != null) {
                        stickerLayers[i].release();
                        stickerLayers[i] = null;
                    }
                }
            }
        }

        // Tells the listener whether the new package uses the grid layout.
        if (listener != null) {
            listener.onFourGridChanged(stickerConfig.isFourGrid());
        }

        // When path was empty it now equals the fallback package, so this test holds and the
        // origin filter is chosen. Otherwise the filter named in the package config is applied.
        if ("sticker/-1000.bundle".endsWith(path)) {
            applyOriginFilter();
        } else {
            applyConfigFilter(stickerConfig);
        }
    }

    public StickerConfigInfo getStickerConfig() {
        return stickerConfig;
    }

    /**
     * Collects each layer's face indices into an array with one entry per slot, stopping at the
     * first empty slot so the later entries stay null; with one layer only index 0 is filled.
     * Returns null after release.
     */
    public int[][] getStickerData() {
        int[][] countData = null;
        if (stickerLayers != null) {
            countData = new int[stickerLayers.length][];
            for (int i = 0; i < countData.length; i++) {
                if (stickerLayers[i] == null) {
                    break;
                }

                countData[i] = stickerLayers[i].getFaceIndices();
            }
        }
        return countData;
    }

    /**
     * Hands the arrays back to the layers by slot index, so countData needs an entry at every
     * index that holds a layer, as getStickerData produces.
     */
    public void setStickerData(int[][] countData) {
        if (stickerLayers != null && stickerLayers.length > 0) {
            for (int i = 0; i < stickerLayers.length; i++) {
                if (stickerLayers[i] != null) {
                    stickerLayers[i].setFaceIndices(countData[i]);
                }
            }
        }
    }

    /**
     * Applies the value as each layer's face level.
     */
    public void setIntensity(float value) {
        if (stickerLayers != null && stickerLayers.length > 0) {
            for (int i = 0; i < stickerLayers.length; i++) {
                if (stickerLayers[i] != null) {
                    stickerLayers[i].setFaceLevel(value);
                }
            }
        }
    }

    /**
     * Set the face data.
     *
     * @param pointReferences face reference points.
     */
    public void setFaceData(float[][] pointReferences, float[][] p1s, float[][] p2s, float[][] p3s, float[][] p5s,
                            float[] scores, int visibleFaces, int width, int height) {
        // The preview size is stored on the component before the faces are updated, and the
        // landmarks are converted using the current flip and camera state.
        previewWidth = width;
        previewHeight = height;

        filterEngine.setLandmarks(pointReferences, flipX, frontCamera);
        if (stickerLayers != null && stickerLayers.length > 0) {
            for (int i = 0; i < stickerLayers.length; i++) {
                // Every layer receives the same faces together with the shared face data.
                if (stickerLayers[i] != null) {
                    stickerLayers[i].updateFaces(pointReferences, p1s, p2s, p3s, p5s, scores,
                            visibleFaces, width, height, filterEngine);
                }
            }
        }
    }

    /**
     * Set the size of the processed image.
     *
     * @param width  image width.
     * @param height image height.
     */
    public void setSize(int width, int height) {
        if (stickerLayers != null && stickerLayers.length > 0) {
            for (int i = 0; i < stickerLayers.length; i++) {
                if (stickerLayers[i] != null) {
                    stickerLayers[i].setPreviewSize(width, height);
                }
            }
            // The size is also kept for the layers that setSticker and pipeline stages create
            // later. After release the whole call is skipped, and the size is not stored either.
            this.texWidth = width;
            this.texHeight = height;
        }
    }

    /**
     * 设置大眼程度
     */
    public void setEnlargeLevel(float level) {
        if (stickerLayers != null && stickerLayers.length > 0) {
            for (int i = 0; i < stickerLayers.length; i++) {
                if (stickerLayers[i] != null) {
                    stickerLayers[i].setSlimFaceLevel(level);
                }
            }
        }
    }

    /**
     * 设置瘦脸程度
     */
    public void setSlimLevel(float level) {
        if (stickerLayers != null && stickerLayers.length > 0) {
            for (int i = 0; i < stickerLayers.length; i++) {
                if (stickerLayers[i] != null) {
                    stickerLayers[i].setEnlargeEyeLevel(level);
                }
            }
        }
    }

    /**
     * 重置采样器
     */
    public void reset() {
        if (stickerLayers != null && stickerLayers.length > 0) {
            for (int i = 0; i < stickerLayers.length; i++) {
                if (stickerLayers[i] != null) {
                    stickerLayers[i].resetParticles();
                }
            }
        }
    }

    /**
     * Passes the restore flag to every layer and keeps it for choosing the filter.
     *
     * @param restored true selects the origin filter instead of the restored one.
     */
    public void setRestoredFlag(boolean restored) {
        if (stickerLayers != null && stickerLayers.length > 0) {
            for (int i = 0; i < stickerLayers.length; i++) {
                if (stickerLayers[i] != null) {
                    stickerLayers[i].setUseCustomLevels(restored);
                }
            }

            // The flag only changes which filter key setSticker applies for packages without a
            // filter of their own, so it takes effect on the next setSticker call. After release
            // the flag is not stored.
            filterRestored = restored;
        }
    }

    public void onResume() {
        if (stickerLayers != null && stickerLayers.length > 0) {
            for (int i = 0; i < stickerLayers.length; i++) {
                if (stickerLayers[i] != null) {
                    stickerLayers[i].resetFaceSticker();
                }
            }
        }
    }

    public void onPause() {
        if (stickerLayers != null && stickerLayers.length > 0) {
            for (int i = 0; i < stickerLayers.length; i++) {
                if (stickerLayers[i] != null) {
                    stickerLayers[i].refreshLevels();
                }
            }
        }
    }

    @Override
    public void setFlipX(boolean flipX) {
        // The component's own flag is updated too, so layers created later by setSticker copy it.
        super.setFlipX(flipX);

        if (stickerLayers != null && stickerLayers.length > 0) {
            for (int i = 0; i < stickerLayers.length; i++) {
                if (stickerLayers[i] != null) {
                    stickerLayers[i].setFlipX(flipX);
                }
            }
        }
    }

    @Override
    public boolean usesCpu() {
        return false;
    }

    @Override
    public void setMirror(boolean needMirror) {
        // Kept on the component as well, so layers built by a later setSticker start with the same
        // mirror state.
        super.setMirror(needMirror);

        if (stickerLayers != null && stickerLayers.length > 0) {
            for (int i = 0; i < stickerLayers.length; i++) {
                if (stickerLayers[i] != null) {
                    stickerLayers[i].setMirror(needMirror);
                }
            }
        }
    }


    /**
     * initialize origin filter.
     */
    private void applyOriginFilter() {
        // With filterRestored true the fixed origin key is used; otherwise RestoreUtil supplies
        // the key, and an empty key sends a null filter to the listener.
        String key = "filters/origin/origin";
        if (!filterRestored) {
            key = RestoreUtil.getFilter(context);
        }
        Filter filter = null;
        if (!TextUtils.isEmpty(key)) {
            filter = new Filter(context, key);
        }
        applyFilter(filter, 0);
    }

    private void applyConfigFilter(StickerConfigInfo config) {
        // Four-grid packages report a null filter because each layer already applied its own class
        // name in setSticker.
        if (config.isFourGrid()) {
            // Four-grid stickers carry their own filters per layer
            applyFilter(null, 0);
        } else {
            Filter lut;
            String key = config.getFilterClassName();
            // Without a filter name, the same origin or restored key as in applyOriginFilter is
            // used. A named filter is looked up by path through FilterMapHelper.
            if (TextUtils.isEmpty(key)) {
                key = "filters/origin/origin";
                if (!filterRestored) {
                    key = RestoreUtil.getFilter(context);
                }
                lut = TextUtils.isEmpty(key) ? null : new Filter(context, key);
            } else {
                lut = FilterMapHelper.getInstance(context).getFilterByPath(key);
            }
            applyFilter(lut, 0);
        }
    }
}
