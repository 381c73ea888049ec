package com.cydelor.justshot.camera.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cydelor.appprefs.AppStorageUtils;
import com.cydelor.justshot.R;
import com.cydelor.mediabridgelib.bean.Filter;
import com.lanrovo.render.engine.callback.ResultCallback;
import com.lanrovo.render.engine.callback.StickerCallback;
import com.lanrovo.render.engine.manager.ComponentUtil;
import com.lanrovo.render.engine.view.RenderSurface;
import com.lanrovo.render.engine.view.RenderView;

import java.io.File;

/**
 * The photo being edited, drawn by the render engine as a still picture with the chosen sticker,
 * filter and beauty, and captured from it. A paused preview keeps the picture as it is.
 */
public class FaceMainMenu extends RenderView implements RenderSurface.FrameCaptureListener {
    private ResultCallback captureCallback;
    private boolean previewPaused;

    public FaceMainMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRenderView(true, ComponentUtil.getSnapComponents(false, false), false, new StickerRenderCallback());
        setFrameCaptureListener(this);
    }

    @Override
    protected void calcPictureSize(int maxWidth, int maxHeight) {
    }

    /** Shows or hides the edit controls below the photo. */
    public void setSubMenuVisible(boolean visible) {
        ((View) getParent()).findViewById(R.id.face_sub_menu).setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSlimFaceLevel(int level) {
        renderSurface.setSlimFaceStrength(level / 100f);
    }

    /** 0..100; the still picture is beautified again. */
    public void setBeautyStrength(int level) {
        renderSurface.setCPUBeauty(level / 100f);
    }

    public void setStickerRes(String path, StickerCallback callback) {
        renderSurface.setSticker(path, callback);
    }

    public void setFilter(Filter filter) {
        renderSurface.setFilter(filter, 0);
    }

    public void setBgmVolume(float volume) {
        renderSurface.setBgmVolume(volume);
    }

    /** The picture as drawn is saved to a temporary file; the callback gets its path, "" when nothing was written. */
    public void captureImage(ResultCallback callback) {
        captureCallback = callback;
        renderSurface.startCapture(true);
        renderSurface.saveFrameToFile(AppStorageUtils.getTempImagePath(getContext(), System.currentTimeMillis()));
    }

    public void pausePreview() {
        previewPaused = true;
        renderSurface.startDefaultCapture();
    }

    public void resumePreview() {
        previewPaused = false;
        renderSurface.stopCapture();
    }

    @Override
    public void onFrameSaved(String path) {
        if (!previewPaused) {
            renderSurface.stopCapture();
        }
        if (captureCallback != null) {
            captureCallback.onResult(new File(path).length() > 0 ? path : "");
            captureCallback = null;
        }
    }

    @Override
    public void onCaptureStart() {
    }

    @Override
    public void onCaptureStop() {
    }

    public void onViewResume() {
        onResume();
    }

    public void onViewPause() {
        onPause();
    }

    public void onViewStop() {
        releaseRender();
    }
}
