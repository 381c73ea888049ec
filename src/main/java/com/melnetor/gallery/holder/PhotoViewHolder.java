/*
 * Base holder that keeps the hosting Activity for its subclasses. Each subclass must fill its
 * views in bind.
 */
package com.melnetor.gallery.holder;

import android.app.Activity;
import android.view.View;

import com.melnetor.gallery.data.PhotoInfo;
import com.cydelor.common.ui.adapter.BaseViewHolder;

import java.util.Map;

/**
 * Base view holder for gallery items.
 */
public abstract class PhotoViewHolder extends BaseViewHolder {
    /**
     * Extra data for custom modules
     **/
    private Map<String, Object> extras = null;

    protected Activity activity = null;

    public PhotoViewHolder(View itemView, Activity activity) {
        super(itemView);

        this.activity = activity;
    }

    /**
     * Called with the item to show; each subclass decides how the item's fields reach its views.
     */
    public abstract void bind(PhotoInfo data, int position);

    /**
     * The status callbacks do nothing here, so a subclass overrides only those it needs.
     */
    @Override
    public void onStatusResult(int status, Object obj, int requestCode) {

    }

    @Override
    public void onStatusChanged(int status) {

    }

}
