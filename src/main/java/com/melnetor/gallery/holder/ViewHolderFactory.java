package com.melnetor.gallery.holder;

import android.app.Activity;
import android.view.ViewGroup;

import com.melnetor.gallery.GalleryConfig;
import com.melnetor.gallery.version2.BrowseItemFactory;

/**
 * The class is for creating the real viewholder instance.
 */
public class ViewHolderFactory {

    /**
     * According to the configuration for the view holder instantiation factory class.
     */
    public static PhotoViewHolder createViewHolder(GalleryConfig config, Activity activity, ViewGroup parent, int requestCode) {
        // Returns the holder from the first section whose getViewType() equals requestCode. A
        // null config or no match returns null.
        if (config != null) {
            for (BrowseItemFactory browseItemFactory : config.sections) {
                if (browseItemFactory.getViewType() == requestCode) {
                    // Create the view holder
                    return browseItemFactory.createItemView(activity, parent, requestCode);
                }
            }
        }

        return null;
    }
}
