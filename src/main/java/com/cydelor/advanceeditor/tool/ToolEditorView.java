package com.cydelor.advanceeditor.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.cydelor.advanceditor.editbase.EditParams;
import com.cydelor.advanceditor.editbase.base.DownloadCallback;
import com.cydelor.advanceditor.editbase.base.ResourceDownloader;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;
import com.cydelor.advanceditor.editbase.view.EditorViewBase;
import com.cydelor.advanceditor.shop.ShopResourceRepository;
import com.cydelor.advanceditor.shop.async.AsyncTask;
import com.cydelor.advanceditor.shop.mvp.model.ShopResourceHelper;
import com.cydelor.advanceditor.shop.mvp.model.ShopResourceManager;
import com.cydelor.advanceeditor.R;
import com.lanrovo.render.engine.RenderEngine;
import com.lanrovo.render.engine.view.RenderSurface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A tool of the advanced editor: Cancel and OK above, the tool's panel below, touches on the photo
 * go to the tool's engine first. Its lists' downloads go to the shop manager; the shop's offers
 * of a category are loaded in the background.
 */
public abstract class ToolEditorView extends EditorViewBase implements ResourceDownloader {

    protected final Activity activity;
    /** The photo as the tool's render engine draws it, over the display; null for tools without one. */
    protected RenderSurface renderSurface;

    public ToolEditorView(Context context, EditParams params, int mode, int panelLayout) {
        super(context, params, mode);
        activity = (Activity) context;
        inflate(context, R.layout.editor_tool_top, topPanel);
        inflate(context, panelLayout, bottomPanel);
        findViewById(R.id.tool_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCancel(0);
            }
        });
        findViewById(R.id.tool_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyEdit();
            }
        });
        displayView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = engine.onTouchEvent(event);
                if (handled) {
                    invalidateDisplay();
                }
                return handled;
            }
        });
    }

    /**
     * Shows the photo as createRenderEngine draws it over the display, fitted as the display fits
     * the photo (the album editor's FaceMainMenu shows its still photo so); OK then commits that
     * picture. It lies in the overlay panel, so it is hidden while the original is shown.
     */
    protected void showRendered() {
        final Bitmap photo = engine.getEditBitmap().getBitmap();
        renderSurface = new RenderSurface(getContext()) {
            @Override
            public RenderEngine createEngine() {
                return createRenderEngine();
            }

            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                float scale = Math.min((float) MeasureSpec.getSize(widthSpec) / photo.getWidth(),
                        (float) MeasureSpec.getSize(heightSpec) / photo.getHeight());
                setMeasuredDimension(Math.round(photo.getWidth() * scale), Math.round(photo.getHeight() * scale));
            }
        };
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        renderSurface.setEditor(true);
        renderSurface.setImage(jpeg.toByteArray());
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(renderSurface, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        overlayPanel.addView(frame, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The render engine of showRendered, made on its GL thread; this one draws the photo as it is. */
    protected RenderEngine createRenderEngine() {
        return new RenderEngine(getContext(), null, false);
    }

    /**
     * With an edit shown through the render engine, its picture is read back on the GL thread first
     * (at the photo's size) and becomes the photo that is committed.
     */
    @Override
    protected void applyEdit() {
        if (renderSurface == null || !isEdited()) {
            super.applyEdit();
            return;
        }
        final Bitmap result = Bitmap.createBitmap(engine.getEditBitmap().getWidth(), engine.getEditBitmap().getHeight(), Bitmap.Config.ARGB_8888);
        renderSurface.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderSurface.getMainEngine().renderFrame(false);
                renderSurface.getMainEngine().renderToBitmap(result);
                post(new Runnable() {
                    @Override
                    public void run() {
                        engine.updateImage(result);
                        ToolEditorView.super.applyEdit();
                    }
                });
            }
        });
    }

    /** The panel's horizontal list, with its adapter. */
    protected RecyclerView setUpList(RecyclerView.Adapter adapter) {
        RecyclerView list = (RecyclerView) findViewById(R.id.tool_list);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void download(ResourceInfo resource, DownloadCallback callback) {
        new ShopResourceManager(getContext()).download(ShopResourceHelper.toShopPackage(resource), true, callback);
    }

    /** Hands the shop's offers of the category that are not installed to onResources. */
    protected void loadResources(final int category) {
        AsyncTask.DEFAULT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final List<ResourceInfo> offers = new ArrayList<>();
                try {
                    ShopResourceManager manager = new ShopResourceManager(getContext());
                    for (ResourceInfo info : ShopResourceRepository.getInstance().getResources(category)) {
                        if (manager.getDownloadState(getContext(), ShopResourceHelper.toShopPackage(info)) == 0) {
                            offers.add(info);
                        }
                    }
                } catch (IOException e) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onResources(offers);
                    }
                });
            }
        });
    }

    protected void onResources(List<ResourceInfo> resources) {
    }
}
