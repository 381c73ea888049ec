package com.cydelor.advanceditor.shop.mvp.model;

import android.content.Context;

import com.cydelor.advanceditor.editbase.base.DownloadCallback;

/**
 * Category 16: a makeup pack, shipped as a zip that unpacks into its category folder.
 */
public class MakeupDownloadTask extends ZipPackageTask {

    public MakeupDownloadTask(Context context, DownloadCallback callback) {
        super(context, callback);
    }
}
