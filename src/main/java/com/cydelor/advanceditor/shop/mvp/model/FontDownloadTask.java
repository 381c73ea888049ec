package com.cydelor.advanceditor.shop.mvp.model;

import android.content.Context;

import com.cydelor.advanceditor.editbase.base.DownloadCallback;

/**
 * Category 12: a font pack (NAME/typeface.ttf, thumb.png), shipped as a zip that unpacks into its category folder.
 */
public class FontDownloadTask extends ZipPackageTask {

    public FontDownloadTask(Context context, DownloadCallback callback) {
        super(context, callback);
    }
}
