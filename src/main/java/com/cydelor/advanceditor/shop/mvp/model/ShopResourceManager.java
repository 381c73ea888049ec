/*
 * Starts and tracks shop package downloads in a static map keyed by package id, shared by all
 * manager instances, so a second request for a running id attaches the new callback to that task
 * instead of starting another. A task leaves the map on success, failure or accepted cancel, and
 * success counts only after ShopResourceHelper.registerFilters agrees. Download state is 1 while
 * an id is in the map, otherwise the helper's install state. Cancelling also removes whatever is
 * installed.
 */
package com.cydelor.advanceditor.shop.mvp.model;

import android.content.Context;
import android.util.Log;

import com.cydelor.advanceditor.editbase.base.DownloadCallback;
import com.cydelor.advanceditor.editbase.util.EditLog;
import com.cydelor.advanceditor.shop.mvp.model.info.ShopResourcePackageV2;
import com.cydelor.mediabridgelib.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

public class ShopResourceManager {
    private Context context = null;
    /**
     * An entry exists from task start until that task succeeds, fails or is cancelled.
     */
    public static Map<Integer, ResourceDownloadTask> downloadingTasks = new HashMap<Integer, ResourceDownloadTask>();// 是否在下载中
    public static Map<Integer, ResourceDownloadTask> pendingTasks = new HashMap<>();

    public ShopResourceManager(Context mContext) {
        context = mContext;
    }

    public void download(ShopResourcePackageV2 resource, boolean generateTask, DownloadCallback... callback) {
        ResourceTaskCallback taskCallback = new ResourceTaskCallback(resource, callback);
        taskCallback.setGenerateTask(generateTask);

        // Without a network the callback fails at once and nothing is tracked.
        if (!CommonUtil.isNetworkAvailable(context)) {
            taskCallback.onFailed("net error");
            return;
        } else if (downloadingTasks.containsKey(resource.getId())) {
            // 正在下载
            ResourceDownloadTask task = downloadingTasks.get(resource.getId());
            if (task != null) {
                // The running task gets the new callback as its listener and the caller receives
                // the current progress immediately.
                task.setListener(taskCallback);
                taskCallback.onProgress(task.getProgress());
                return;
            }
        }

        // 创建新的下载任务
        ResourceDownloadTask downloadTask = new ResourceDownloadTask() {
            @Override
            public void onSuccess() {
                // A finished download is reported as success only if registration succeeds; for
                // non-filter categories registration always returns true.
                if (ShopResourceHelper.registerFilters(context, resource)) {
                    downloadingTasks.remove(resource.getId());
                    if (listener != null) {
                        listener.onSuccess();
                    }
                } else {
                    //解析失败
                    downloadingTasks.remove(resource.getId());
                    if (listener != null) {
                        listener.onFailed("insertLocalResourcePackage failed.");
                    }
                }
            }

            @Override
            public void onFailed(String msg) {
                EditLog.log("ShopResourceManager", "onDownloadFailed " + msg);
                downloadingTasks.remove(resource.getId());
                if (listener != null) {
                    listener.onFailed(msg);
                }
            }

            @Override
            public void onProgress(int progress) {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }

            @Override
            public boolean cancel() {
                // Only a cancel the base task accepts removes the map entry.
                boolean cancelled = super.cancel();
                if (cancelled) {
                    downloadingTasks.remove(resource.getId());
                }
                return cancelled;
            }
        };

        // The listener is attached before start, and the caller gets the initial progress right
        // away.
        downloadTask.setListener(taskCallback);
        downloadTask.start();
        taskCallback.onProgress(downloadTask.getProgress());

        // The entry must exist before dispatch: for an unmapped category dispatchTask calls
        // onFailed synchronously, which removes it, while the reverse order would leave a stale id
        // that keeps getDownloadState at 1.
        downloadingTasks.put(resource.getId(), downloadTask);
        ShopTaskDispatcher.dispatchTask(context, downloadTask, resource);
    }

    public int getDownloadState(Context context, ShopResourcePackageV2 resource) {
        // A tracked id reports 1 whatever is on disk.
        if (downloadingTasks.containsKey(resource.getId())) {
            // 1: 下载中
            return 1;
        } else {
            return ShopResourceHelper.getInstallState(context, resource);
        }
    }

    /**
     * 删除已有的资源
     *
     * @param ResourcePackage
     */
    public void cancelDownload(ShopResourcePackageV2 ResourcePackage) {
        if (ResourcePackage == null) {
            return;
        }

        // Removing before cancel means the cancel override finds no entry left to remove.
        ResourceDownloadTask task = downloadingTasks.remove(ResourcePackage.getId());
        if (task != null) {
            task.cancel();
        }
        // Files are deleted when a task was running, covering a partial download, or when the
        // package reports installed, so cancelling an installed package uninstalls it.
        if (task != null || ShopResourceHelper.getInstallState(context, ResourcePackage) != 0) {

            ShopResourceHelper.deletePackage(context, ResourcePackage);
            if (CommonUtil.DEBUG) {
                Log.e("xuan", "ShopResourceManager cancelDownload deleteResPackage removed != null ==" + (task != null));
            }
        }

        if (CommonUtil.DEBUG) {
            Log.e("xuan", "ShopResourceManager cancelDownload");
        }
    }

}
