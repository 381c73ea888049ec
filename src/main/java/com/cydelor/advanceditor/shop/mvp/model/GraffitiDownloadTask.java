package com.cydelor.advanceditor.shop.mvp.model;

import android.content.Context;

import com.cydelor.advanceditor.editbase.base.DownloadCallback;

/**
 * Category 14: a graffiti pack (NAME/config.json), shipped as a zip that unpacks into its category folder.
 */
public class GraffitiDownloadTask extends ZipPackageTask {

    public GraffitiDownloadTask(Context context, DownloadCallback callback) {
        super(context, callback);
    }
}
