/*
 * Runs a chain of sticker sub-components over the input texture, alternating between two private
 * framebuffers, then blends the chain's last output into the assigned framebuffer. It also routes
 * face data, preview size, filter choice, face indices and face-shape levels to whichever
 * sub-component matches the needed type. setStickerPath loads a sticker config and hands the path
 * and config to every sub-component. For a normal sticker, the slim and enlarge levels combine the
 * config's level with a user level centred on 0.5; otherwise a clamped distortion strength from
 * the config is applied instead. Sub-components are kept sorted by order, with at most one per
 * order value.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanrovo.render.engine.data.StickerConfigInfo;
import com.lanrovo.render.engine.face.FaceData;
import com.lanrovo.render.engine.manager.ComponentUtil;
import com.lanrovo.render.engine.filter.StickerRenderer;
import com.lanrovo.render.engine.program.BlendFilter;
import com.lanrovo.render.engine.util.FilterMapHelper;
import com.lanrovo.render.engine.util.RestoreUtil;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StickerComponent extends RenderComponent {
    private static final String TAG = StickerComponent.class.getSimpleName();

    private static final float DEFAULT_ENLARGE_LEVEL = StickerConfigInfo.PRE_ENLARGE_LEVEL;
    private static final float DEFAULT_SLIM_LEVEL = StickerConfigInfo.PRE_SLIM_LEVEL;

    /**
     * The two framebuffers are used alternately, so a sub-component never reads from the
     * framebuffer it is writing to.
     */
    private FBO[] fbos = null;
    private BlendFilter outputRender;

    private List<BaseParticleComponent> components;

    // 用于加载sticker
    private StickerRenderer stickerRenderer = null;

    /**
     * This is the last preview size sent to sub-components; zero means none has been sent yet.
     */
    private int mPrexW = 0;
    private int mPrexH = 0;

    private String curPath = null;
    private StickerConfigInfo curConfigInfo = null;

    // 默认特效等级
    private float mEnLargeLevel = DEFAULT_ENLARGE_LEVEL;
    private float mSlimLevel = DEFAULT_SLIM_LEVEL;

    /**
     * When true, a config without makeup data does not load the saved slim and enlarge levels, and
     * the user levels fall back to 0.5.
     */
    private boolean mUseCustomLevel = false;
    /**
     * These user levels scale the config levels; 0.5 is neutral, and with it setSlimLevel and
     * setEnlargeLevel send the config level itself (capped at 1 and 0.15).
     */
    private float mSlimFaceLevel = 0.5f;
    private float mEnlargeEyeLevel = 0.5f;

    /**
     * Set by setComponents. While false, addComponent, hasComponent and findComponent all behave
     * as if no sub-components exist.
     */
    private boolean active = false;

    public StickerComponent(Context context) {
        super(context, ComponentType.StickerSingle);

        init(context, false);

        // init runs first, so the sticker renderer exists before setComponents hands it to a
        // FaceStickerComponent.
        ComponentType[] components = ComponentUtil.getSnapStickerComponents();
        this.setComponents(components);
    }


    @Override
    public void init(Context context, boolean multiThread) {
        super.init(context, multiThread);

        // FBOs
        fbos = new FBO[2];
        // Both framebuffers are created once here; render only resizes them to the input texture
        // each frame.
        for (int i = 0; i < fbos.length; ++i) {
            fbos[i] = new FBO();
            fbos[i].initFBO();
        }

        // Sticker Renderer
        stickerRenderer = new StickerRenderer(this.context);
    }

    @Override
    public void release() {
        // FBOs
        if (null != fbos) {
            // Framebuffers are released first. Sub-components are destroyed and the list is
            // dropped, so later calls that look up a sub-component find nothing.
            for (FBO fbo : fbos) {
                fbo.uninitFBO();
            }
            fbos = null;
        }

        if (null != components && components.size() > 0) {
            for (BaseParticleComponent c : components) {
                if (c != null) {
                    c.destroy();
                }
            }

            components.clear();
            components = null;
        }

        if (null != outputRender) {
            outputRender.recycle();
            outputRender = null;
        }
    }

    @Override
    public boolean usesCpu() {
        return false;
    }

    @Override
    public boolean render() {
        if (null == fbo || null == texture) {
            return false;
        }

        // The input texture's size is applied to whichever intermediate framebuffer each
        // sub-component writes into.
        int w = texture.getWidth();
        int h = texture.getHeight();

        Texture previousTexture = texture;

        if (null != components && components.size() > 0) {
            // The index starts at 1 and wraps modulo 2. The first drawing sub-component writes
            // fbos[1], the next fbos[0], then fbos[1] again. A sub-component that returns false
            // keeps the index and the previous texture, so the next one reuses the same target.
            int fboIndex = 1;
            for (BaseParticleComponent c : components) {
                if (null != c) {
                    fboIndex %= fbos.length;
                    fbos[fboIndex].setTexSize(w, h);

                    c.setFbo(fbos[fboIndex]);
                    c.setTexture(previousTexture);

                    // The particle sub-component receives the latest face points just before it
                    // renders, so it draws with current positions.
                    if (c.type == ComponentType.StickerParticle) {
                        syncParticles();
                    }

                    boolean succ = c.render();
                    if (succ) {
                        previousTexture = c.getOutputTexture();
                        fboIndex++;
                    }
                }
            }
        }

        // The final blend always runs, so with no sub-components, or none that drew, the input
        // texture is copied into fbo unchanged.
        fbo.bindFrameBuffer();

        if (null == outputRender) {
            outputRender = new BlendFilter();
        }

        outputRender.setTexture(previousTexture);
        outputRender.draw();

        fbo.unbindFrameBuffer();
        return true;
    }

    private void syncParticles() {
        // Face points from the face sticker sub-component are passed to the particle sub-component
        // with the mirror flag inverted. Nothing happens unless both sub-components exist.
        FaceStickerComponent stickerComponent = (FaceStickerComponent) findComponent(ComponentType.FaceSticker);
        if (null != stickerComponent) {
            float[][] faces = stickerComponent.getFacePoints();
            StickerParticleComponent particleComponent = (StickerParticleComponent) findComponent(ComponentType.StickerParticle);
            if (null != particleComponent) {
                particleComponent.setFaceDataWithFlag(faces, !mirror);
            }
        }
    }

    public void applyFilter(String filterPath, int filterIntensity) {
        // An empty or null path is ignored. Otherwise the filter is looked up by path and passed
        // with its intensity to the Filter sub-component, if there is one.
        if (TextUtils.isEmpty(filterPath)) {
            return;
        }

        Filter filter = FilterMapHelper.getInstance(context).getFilterByPath(filterPath);
        FilterComponent filterComponent = (FilterComponent) findComponent(ComponentType.Filter);

        if (null != filterComponent) {
            filterComponent.setFilter(filter, filterIntensity);
        }
    }

    public void setStickerPath(String path) {
        // A changed path triggers a reload; so does null, on every call. Setting the same non-null
        // path twice makes the second call a no-op.
        if (path == null || !path.equals(curPath)) {
            String tmpPath = null;
            curPath = path;

            if (!TextUtils.isEmpty(path)) {
                tmpPath = path;
                // The config is loaded from the sticker path with "Config" appended.
                curConfigInfo = new StickerConfigInfo(context, path + "Config");
            } else {
                // An empty or null path falls back to the built-in default bundle path, along with
                // its config.
                tmpPath = "sticker/-1000.bundle";
                curConfigInfo = new StickerConfigInfo(context, "sticker/-1000.bundle" + "Config");
            }

            //加载sticker资源
            if (null != curConfigInfo && null != components) {
                loadSticker(tmpPath, curConfigInfo);
            }

            // 应用配置
            if ("sticker/-1000.bundle".endsWith(tmpPath)) {
                applyConfig(curConfigInfo);
            } else {
                applyConfigInternal(curConfigInfo);
            }
        }
    }

    private void applyConfig(StickerConfigInfo configInfo) {
        // Without makeup data, and with custom levels off, the user levels come from RestoreUtil's
        // saved values; in every other case they are reset to neutral 0.5.
        if (configInfo.isMakeupEmpty() && !mUseCustomLevel) {
            // 没有美型信息时使用因型的调节值
            mSlimFaceLevel = RestoreUtil.getSlimFaceLevel(context);
            mEnlargeEyeLevel = RestoreUtil.getEnlargeEyeLevel(context);
        } else {
            mSlimFaceLevel = 0.5f;
            mEnlargeEyeLevel = 0.5f;
        }

        // A normal sticker applies the config's enlarge and slim levels through the user-level
        // formulas; any other sticker applies the config's distortion strength instead.
        if (null == configInfo || configInfo.isNormalSticker()) {
            // 瘦脸等级
            setEnlargeLevel(configInfo.getEnLargeLevel());
            setSlimLevel(configInfo.getSlimLevel());
        } else {
            applyDistortion();
        }
    }

    /**
     * Returns null when no face sticker sub-component exists or the component is inactive.
     */
    public int[] getFaceIndices() {
        FaceStickerComponent faceStickerComponent = (FaceStickerComponent) findComponent(ComponentType.FaceSticker);
        if (null == faceStickerComponent) {
            return null;
        }

        return faceStickerComponent.getFaceIndices();
    }

    public void setFaceIndices(int[] indices) {
        FaceStickerComponent faceStickerComponent = (FaceStickerComponent) findComponent(ComponentType.FaceSticker);
        if (null != faceStickerComponent) {
            faceStickerComponent.setFaceIndices(indices);
        }
    }

    public void setFaceLevel(float level) {
        FaceStickerComponent faceStickerComponent = (FaceStickerComponent) findComponent(ComponentType.FaceSticker);
        if (null != faceStickerComponent) {
            faceStickerComponent.setFaceLevel(level);
        }
    }

    /**
     * 更新人脸坐标数据
     */
    public void updateFaces(float[][] landmarks, float[][] points3D, float[][] faceAction, float[][] faceExp, float[][] headPose, float[] faceRects, int rotation, int displayWidth, int displayHeight, FaceData faceData) {
        // The preview size is stored on the base fields. Each sub-component then gets the full
        // face data along with the current flipX and the given rotation.
        previewWidth = displayWidth;
        previewHeight = displayHeight;

        if (null != components) {
            for (BaseParticleComponent c : components) {
                if (c != null) {
                    c.updateFaces(landmarks, points3D, faceAction, faceExp, headPose, faceRects, flipX, rotation);
                }
            }
        }

        FaceStickerComponent faceStickerComponent = (FaceStickerComponent) findComponent(ComponentType.FaceSticker);
        // The face sticker sub-component's point update runs only when faceData is supplied,
        // because it needs both the primary and secondary data.
        if (null != faceStickerComponent && null != faceData) {
            faceStickerComponent.updateFacePoints(landmarks,
                    points3D,
                    flipX,
                    frontCamera,
                    faceData.getPrimaryData(),
                    faceData.getSecondaryData());
        }
    }

    /**
     * 设置预览大小
     */
    public void setPreviewSize(int pw, int ph) {
        Log.d(TAG, "setPreviewSize  preWidth = " + pw + ", " + ph + ", mPreW=" + mPrexW + ", " + mPrexH);
        // The first non-zero size is forwarded directly to every sub-component. A later different
        // size reloads the current sticker, which also resends the size. An unchanged size only
        // reapplies levels. A zero width or height keeps the first branch open for the next call.
        if (mPrexW == 0 || mPrexH == 0) {
            if (null != components) {
                for (BaseParticleComponent c : components) {
                    if (c != null) {
                        c.setPreviewSize(pw, ph);
                    }
                }
            }
            mPrexW = pw;
            mPrexH = ph;
        } else {
            if (mPrexW != pw || mPrexH != ph) {
                mPrexW = pw;
                mPrexH = ph;
                loadSticker(curPath, curConfigInfo);
            }
        }

        // Levels are reapplied on every call, whichever branch ran above.
        refreshLevels();
    }

    private void applyConfigInternal(StickerConfigInfo configInfo) {
        if (configInfo.isMakeupEmpty() && !mUseCustomLevel) {
            // 没有美型信息时使用因型的调节值
            mSlimFaceLevel = RestoreUtil.getSlimFaceLevel(context);
            mEnlargeEyeLevel = RestoreUtil.getEnlargeEyeLevel(context);
        } else {
            mSlimFaceLevel = 0.5f;
            mEnlargeEyeLevel = 0.5f;
        }

        if (null == configInfo || configInfo.isNormalSticker()) {
            // 瘦脸等级
            setEnlargeLevel(configInfo.getEnLargeLevel());
            setSlimLevel(configInfo.getSlimLevel());
        } else {
            applyDistortion();
        }
    }

    /**
     * 设置瘦脸强度
     */
    public void setSlimFaceLevel(float slimFaceLevel) {
        // The stored config slim level is recomputed against the new user level right away for a
        // normal sticker or with no config. Otherwise the value is only stored for the next
        // setStickerPath.
        mSlimFaceLevel = slimFaceLevel;
        if (curConfigInfo == null || curConfigInfo.isNormalSticker()) {
            // 瘦脸等级
            setSlimLevel(mSlimLevel);
        }
    }

    /**
     * 设置大眼强度
     */
    public void setEnlargeEyeLevel(float enlargeEyeLevel) {
        // This mirrors setSlimFaceLevel: the eye level is recomputed immediately only when the
        // current config is absent or is a normal sticker.
        mEnlargeEyeLevel = enlargeEyeLevel;
        if (curConfigInfo == null || curConfigInfo.isNormalSticker()) {
            // 大眼等级
            setEnlargeLevel(mEnLargeLevel);
        }
    }

    /**
     * 重新应用美型美妆效果
     */
    public void refreshLevels() {
        // This reapplies the last stored config levels through the same normal-versus-distortion
        // branch used by setStickerPath.
        applyLevels(mEnLargeLevel, mSlimLevel);
    }

    private void applyLevels(float enlargeLevel, float slimLevel) {
        if (null == curConfigInfo || curConfigInfo.isNormalSticker()) {
            // 瘦脸等级
            setEnlargeLevel(enlargeLevel);
            setSlimLevel(slimLevel);
        } else {
            applyDistortion();
        }
    }

    /**
     * 重置粒子组件
     */
    public void resetParticles() {
        StickerParticleComponent stickerComponent = (StickerParticleComponent) findComponent(ComponentType.StickerParticle);
        if (stickerComponent != null) {
            stickerComponent.releaseParticles();
        }
    }

    /**
     * 设置瘦脸等级
     */
    public void setSlimLevel(float level) {
        // At or above a user level of 0.5, the result moves from the config level toward 1; below
        // 0.5 it scales down toward 0, capped at 1. For example, with level 0.4: user 0.75 gives
        // 0.4 + 0.6 * 0.5 = 0.7, user 0.25 gives 0.25 * 0.4 * 2 = 0.2, and user 0.5 gives 0.4.
        mSlimLevel = level;
        FaceDistortComponent distortComponent = (FaceDistortComponent) findComponent(ComponentType.FaceDistort);
        if (distortComponent != null) {
            float slimLevel;
            if (mSlimFaceLevel >= 0.5) {
                slimLevel = (float) (level + (1 - level) * (mSlimFaceLevel - 0.5) * 2);
            } else {
                slimLevel = mSlimFaceLevel * level * 2;
            }
            distortComponent.setDistortWidth((float) Math.min(slimLevel, 1.0));
        }
    }

    /**
     * 设置大眼等级
     */
    public void setEnlargeLevel(float level) {
        mEnLargeLevel = level;
        FaceDistortComponent distortComponent = (FaceDistortComponent) findComponent(ComponentType.FaceDistort);
        if (distortComponent != null) {
            float enlargeLevel;
            // At or above a user level of 0.5, the result moves from the config level toward 0.15;
            // below 0.5 it scales down, and it is always capped at 0.15. For example, with level
            // 0.1: user 0.75 gives 0.1 + 0.05 * 0.5 = 0.125, and user 0.25 gives 0.05. A level of
            // 0.3 at user 0.5 is capped to 0.15.
            final float DEF_ENLARGE_LEVEL = 0.15f;
            if (mEnlargeEyeLevel >= 0.5) {
                enlargeLevel = (float) (level + (DEF_ENLARGE_LEVEL - level) * (mEnlargeEyeLevel - 0.5) * 2);
            } else {
                enlargeLevel = mEnlargeEyeLevel * level * 2;
            }
            distortComponent.setDistortHeight(Math.min(enlargeLevel, DEF_ENLARGE_LEVEL));
        }
    }

    private void applyDistortion() {
        if (curConfigInfo != null) {
            FaceDistortComponent distortComponent = (FaceDistortComponent) findComponent(ComponentType.FaceDistort);
            if (distortComponent != null) {
                // The config's distortion level is clamped to the range -1 to 1 (1.4 becomes 1.0,
                // -2 becomes -1.0) and sent as the distortion strength.
                distortComponent.setDistortStrength(Math.min(1.0f, Math.max(-1.0f, curConfigInfo.getDistortionLevel())));
            }
        }
    }

    /**
     * 设置是否使用自定义等级
     */
    public void setUseCustomLevels(boolean useCustomLevels) {
        // The flag is read only when a config is applied, so it takes effect at the next
        // setStickerPath that changes the path.
        mUseCustomLevel = useCustomLevels;
    }

    /**
     * 重置人脸贴纸组件
     */
    public void resetFaceSticker() {
        FaceStickerComponent stickerComponent = (FaceStickerComponent) findComponent(ComponentType.FaceSticker);
        if (stickerComponent != null) {
            stickerComponent.reset();
        }
    }

    /**
     * 设置组件
     */
    public void setComponents(ComponentType[] types) {
        // A null or empty type list marks the component inactive and returns early; existing
        // sub-components stay in the list but become unreachable through findComponent.
        if (types == null) {
            active = false;
            return;
        } else if (types.length == 0) {
            active = false;
            return;
        } else {
            active = true;
        }

        if (null != components) {
            for (int i = 0; i < components.size(); ++i) {
                // The old sub-components are released before the list is replaced.
                components.get(i).release();
            }

            components = null;
        }

        components = new ArrayList<>();

        for (ComponentType t : types) {
            // Each type is built through ComponentFactory and cast to BaseParticleComponent; a
            // null result is skipped.
            BaseParticleComponent component = (BaseParticleComponent) ComponentFactory.createComponent(t, context);
            if (null != component) {
                // The face sticker sub-component shares this component's sticker renderer, so
                // resetRenderer and setListener here reach the renderer it uses.
                if (component instanceof FaceStickerComponent) {
                    ((FaceStickerComponent) component).setStickerRenderer(stickerRenderer);
                }

                addComponent(component);
            }
        }
    }

    private void addComponent(BaseParticleComponent component) {
        if (!active) {
            return;
        }

        // A second sub-component with an order already present is dropped, so the first one wins.
        // The list is re-sorted after each insert to stay in ascending order.
        if (!hasComponent(component.getOrder())) {
            components.add(component);
            sortComponents();
        }
    }

    private boolean hasComponent(int order) {
        if (!active) {
            return false;
        }

        for (RenderComponent c : components) {
            if (c.getOrder() == order) {
                return true;
            }
        }
        return false;
    }

    private void sortComponents() {
        if (components != null) {
            Collections.sort(components, new Comparator() {
                public int compare(Object arg0, Object arg1) {
                    return compareByOrder((BaseParticleComponent) arg0, (BaseParticleComponent) arg1);
                }

                public int compareByOrder(BaseParticleComponent a, BaseParticleComponent b) {
                    // Orders are subtracted to compare them; the order values in ComponentType are
                    // small positive numbers, so the subtraction cannot overflow.
                    return a.getOrder() - b.getOrder();
                }
            });
        }
    }

    /**
     * Returns the first sub-component of the given type; because orders are unique in the list,
     * the shown types match at most one.
     */
    public BaseParticleComponent findComponent(ComponentType type) {
        if (!active || null == components) {
            return null;
        }

        for (BaseParticleComponent c : components) {
            if (c.getType() == type) {
                return c;
            }
        }

        return null;
    }

    private void loadSticker(String path, StickerConfigInfo config) {
        // The load is skipped when there are no sub-components, no path or no config.
        if (null == components || components.size() <= 0 || TextUtils.isEmpty(path) || null == config) {
            return;
        }

        for (BaseParticleComponent c : components) {
            if (null != c) {
                // The stored preview size is set on each sub-component before its sticker, so a
                // size change takes effect together with the reload.
                c.setPreviewSize(mPrexW, mPrexH);
                c.setSticker(path, config);
            }
        }
    }

    /**
     * 重置贴纸渲染器
     */
    public void resetRenderer() {
        if (null != stickerRenderer) {
            stickerRenderer.reset();
        }
    }

    /**
     * This overload takes a sticker listener and forwards it to the sticker renderer; the base
     * component listener is left untouched.
     */
    public void setListener(StickerRenderer.StickerListener listener) {
        if (null != stickerRenderer) {
            stickerRenderer.setListener(listener);
        }
    }

    public StickerConfigInfo getConfigInfo() {
        return curConfigInfo;
    }

}
