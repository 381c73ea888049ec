package com.cydelor.advanceeditor.tool;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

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
