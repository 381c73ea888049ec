package com.cydelor.advanceditor.editbase.base;

/**
 * Downloads a shop resource for an editor view.
 */
public interface ResourceDownloader {

    void download(ResourceInfo resource, DownloadCallback callback);
}
