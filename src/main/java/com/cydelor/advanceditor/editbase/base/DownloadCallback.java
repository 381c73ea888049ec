package com.cydelor.advanceditor.editbase.base;

/**
 * Progress and end of a download. The failure has three names; each hands on to the next, so an
 * implementation of any one of them gets every failure reported through an earlier one.
 */
public interface DownloadCallback {

    void onProgress(int progress);

    void onSuccess();

    default void onFailed(String message) {
        onError(message);
    }

    default void onError(String message) {
        onFailure(message);
    }

    default void onFailure(String message) {
    }
}
