/*
 * Stand-in for bzmedia's public recorder error callback (native media library).
 */
package com.cydelor.bzmedia.listener;

public interface OnRecorderErrorListener {
    void onVideoError(int what, int extra);

    void onAudioError(int what, String message);
}
