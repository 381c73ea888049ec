package com.cydelor.advanceditor.shop.mvp.model;

import com.cydelor.advanceditor.editbase.base.DownloadCallback;

/**
 * A download in flight as the shop manager keeps it: it receives the worker's callbacks and hands
 * them to its listener; its progress and cancel are the worker's.
 */
public abstract class ResourceDownloadTask implements DownloadCallback {

    protected DownloadCallback listener;
    private BaseResourceTask worker;
    private boolean started = false;

    public void setListener(DownloadCallback listener) {
        this.listener = listener;
    }

    void attach(BaseResourceTask worker) {
        this.worker = worker;
    }

    public void start() {
        started = true;
    }

    public int getProgress() {
        return worker == null ? 0 : worker.getProgress();
    }

    /** Stops the worker; false when nothing was running. */
    public boolean cancel() {
        return started && worker != null && worker.cancel();
    }
}
