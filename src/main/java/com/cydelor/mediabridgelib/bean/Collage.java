package com.cydelor.mediabridgelib.bean;

import android.content.Context;

import com.cydelor.asset.AssetFolder;

/**
 * A collage layout, kept in its own folder.
 */
public class Collage extends AssetFolder {

    public Collage(Context context, String root) {
        super(context, root);
    }
}
