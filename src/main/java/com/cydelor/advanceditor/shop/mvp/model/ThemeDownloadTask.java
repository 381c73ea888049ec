package com.cydelor.advanceditor.shop.mvp.model;

import android.content.Context;

import com.cydelor.advanceditor.editbase.base.DownloadCallback;

/**
 * Category 9: a collage theme pack, shipped as a zip that unpacks into its category folder.
 */
public class ThemeDownloadTask extends ZipPackageTask {

    public ThemeDownloadTask(Context context, DownloadCallback callback) {
        super(context, callback);
    }
}
