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

    @Override
    public boolean equals(Object o) {
        return o instanceof Filter && (mRoot == null ? ((Filter) o).mRoot == null : mRoot.equals(((Filter) o).mRoot));
    }

    @Override
    public int hashCode() {
        return mRoot == null ? 0 : mRoot.hashCode();
    }
}
