package com.cydelor.mediabridgelib.encoder;

/**
 * Progress of a recording: the time recorded so far, then the finished segment's path, or null
 * when no valid video was written.
 */
public interface VideoRecorderCallBack {
    void onProcess(long duration);

    void onVideoStop(String path);
}
