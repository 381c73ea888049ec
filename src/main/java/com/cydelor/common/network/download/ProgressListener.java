/*
 * Receives the bytes written so far and the total, or -1 when the total is unknown.
 */
package com.cydelor.common.network.download;

public interface ProgressListener {
    void onProgress(String downloadUrl, long progress, long sum);
}
