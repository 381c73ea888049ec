/*
 * Each chosen task runs on AsyncTask.DEFAULT_EXECUTOR with the resource as its only argument and
 * reports through the given callback; ShopResourceManager passes its own download task as that
 * callback.
 */
package com.cydelor.advanceditor.shop.mvp.model;

import android.content.Context;

import com.cydelor.advanceditor.editbase.base.DownloadCallback;
import com.cydelor.advanceditor.shop.async.AsyncTask;
import com.cydelor.advanceditor.shop.mvp.model.info.ShopResourcePackageV2;

/**
 * Chooses a task class by category. An unmapped category starts no task and fails the callback.
 */
public class ShopTaskDispatcher {

    public static void dispatchTask(Context context, DownloadCallback callback, ShopResourcePackageV2 resource) {

        BaseResourceTask downTask = null;
        // Category 17 uses the generic zip task, which downloads an archive and unpacks it beside
        // the package folder.
        switch (resource.getCategory()) {
            case 12:
                downTask = new FontDownloadTask(context, callback);
                break;
            case 4: // 下载滤镜
                downTask = new FilterDownloadTask(context, callback);
                break;
            case 7:
                downTask = new StampDownloadTask(context, callback);
                break;
            case 9:
                downTask = new ThemeDownloadTask(context, callback);
                break;
            case 14:
                downTask = new GraffitiDownloadTask(context, callback);
                break;
            case 17:
                downTask = new ZipPackageTask(context, callback);
                break;
            case 16:
                downTask = new MakeupDownloadTask(context, callback);
                break;
            default:
                break;
        }

        // For an unmapped category the failure is reported on the calling thread before
        // dispatchTask returns.
        if (downTask != null) {
            downTask.executeOnExecutor(AsyncTask.DEFAULT_EXECUTOR, resource);
        } else {
            callback.onFailed("no download task for category " + resource.getCategory());
        }
    }

}
