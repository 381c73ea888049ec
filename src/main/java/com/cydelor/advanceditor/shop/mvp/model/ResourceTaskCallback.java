/*
 * Passes one download's events to every callback in the order given. When generateTask is set,
 * onSuccess first records the package's shop type, category and event name through
 * ResourceUsageReporter, before any callback hears of it.
 */
package com.cydelor.advanceditor.shop.mvp.model;

import com.cydelor.advanceditor.editbase.base.DownloadCallback;
import com.cydelor.advanceditor.editbase.base.ResourceUsageReporter;
import com.cydelor.advanceditor.shop.mvp.model.info.ShopResourcePackageV2;

/**
 * Hands a download's progress and end to each of its callbacks. With generateTask, a finished
 * package is also recorded as installed.
 */
public class ResourceTaskCallback implements DownloadCallback {

    private final ShopResourcePackageV2 resource;
    private final DownloadCallback[] callbacks;
    private boolean generateTask = false;

    public ResourceTaskCallback(ShopResourcePackageV2 resource, DownloadCallback... callbacks) {
        this.resource = resource;
        // The varargs array is kept as given. With no callbacks, the events go nowhere, but the
        // record is still made.
        this.callbacks = callbacks;
    }

    public void setGenerateTask(boolean generateTask) {
        this.generateTask = generateTask;
    }

    @Override
    public void onProgress(int progress) {
        for (DownloadCallback callback : callbacks) {
            callback.onProgress(progress);
        }
    }

    @Override
    public void onSuccess() {
        if (generateTask) {
            // generateTask defaults to false, so a caller must set it before the download ends, or
            // no record is made.
            ResourceUsageReporter.addRecord(resource.getShoptype(), resource.getCategory(), resource.getEventname());
        }
        for (DownloadCallback callback : callbacks) {
            callback.onSuccess();
        }
    }

    @Override
    public void onFailed(String message) {
        for (DownloadCallback callback : callbacks) {
            callback.onFailed(message);
        }
    }
}
