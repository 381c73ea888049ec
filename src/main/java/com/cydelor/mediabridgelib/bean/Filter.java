package com.cydelor.mediabridgelib.bean;

import android.content.Context;

import com.cydelor.mediabridgelib.bean.template.GlBaseTempLate;

/**
 * A filter: a GL template whose shaders and names live in one folder. Two filters are the same
 * filter when their folders are, whether or not their shaders have been loaded yet.
 */
public class Filter extends GlBaseTempLate {

    public Filter(Context context, String root) {
        super(context, root);
    }

    /** The thumbnail's path: an asset path, or a file path for a downloaded filter. */
    public String getThumbnail() {
        return mRoot + "/" + getThumbFile();
    }

    /** 0 for a filter shipped in the assets, 1 for one downloaded from the shop. */
    public int getType() {
        return mRoot != null && mRoot.startsWith("/") ? 1 : 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Filter && (mRoot == null ? ((Filter) o).mRoot == null : mRoot.equals(((Filter) o).mRoot));
    }

    @Override
    public int hashCode() {
        return mRoot == null ? 0 : mRoot.hashCode();
    }
}
