/*
 * Stand-in for bzmedia's recorder error callback (native media library).
 */
package com.cydelor.bzmedia.recorder;

public interface OnRecorderErrorListener {
    void onVideoError(int what, int extra);

    void onAudioError(int what, String message);
}
