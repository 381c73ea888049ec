package com.cydelor.b;

import android.content.Context;

import com.cydelor.asset.AssetFolder;

/**
 * The obfuscated name under which GlBaseTempLate knows AssetFolder.
 */
public class c extends AssetFolder {

    public c(Context context, String root) {
        super(context, root);
    }
}
