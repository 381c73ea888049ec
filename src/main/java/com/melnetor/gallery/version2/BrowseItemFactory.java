/*
 * Abstract contract for an item source: it reports an item count and a view type, builds a
 * PhotoViewHolder for a given parent, and supplies a PhotoInfo.
 */
package com.melnetor.gallery.version2;

import android.app.Activity;
import android.view.ViewGroup;

import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.holder.PhotoViewHolder;

public abstract class BrowseItemFactory {
    public abstract int getItemCount();
    public abstract int getViewType();
    public abstract PhotoViewHolder createItemView(Activity activity, ViewGroup parent, int viewType);
    public abstract PhotoInfo getPhoto();
}
