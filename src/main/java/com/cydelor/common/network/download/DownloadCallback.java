/*
 * Receives a download's result on the main thread.
 */
package com.cydelor.common.network.download;

public interface DownloadCallback {
    void onSuccess(String url);

    void onFailure(String url, int errorCode, String msg);
}
