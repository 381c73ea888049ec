package com.cydelor.advanceditor.shop.mvp.model;

import android.content.Context;

import com.cydelor.advanceditor.editbase.base.DownloadCallback;

/**
 * Category 4: a filter pack (NAME/config.json and one folder a filter), shipped as a zip that unpacks into its category folder.
 */
public class FilterDownloadTask extends ZipPackageTask {

    public FilterDownloadTask(Context context, DownloadCallback callback) {
        super(context, callback);
    }
}
