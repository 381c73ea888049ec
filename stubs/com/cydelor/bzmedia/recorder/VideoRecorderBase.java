/*
 * Stand-in for bzmedia's video recorder (native encoder). It writes each recorded frame's texture
 * name to the segment file instead of encoding it, counts time from the frames at the set rate,
 * and reports start and stop to its listener.
 */
package com.cydelor.bzmedia.recorder;

import android.opengl.GLSurfaceView;

import com.cydelor.bzmedia.BZMedia;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoRecorderBase {

    public interface OnVideoRecorderStateListener {
        void onVideoRecorderStarted(boolean success);

        void onVideoRecorderStopped(boolean isVideoValid);
    }

    private final List<RecorderItem> recorderItems = new ArrayList<>();
    private OnVideoRecorderStateListener stateListener;
    private OnRecorderErrorListener errorListener;
    private DataOutputStream output;
    private int videoRate = 30;
    private long frameCount;

    public void setOnVideoRecorderStateListener(OnVideoRecorderStateListener listener) {
        stateListener = listener;
    }

    public void setOnRecorderErrorListener(OnRecorderErrorListener listener) {
        errorListener = listener;
    }

    public void setOnRecordPCMListener(OnRecordPCMListener listener) {
    }

    public void setGLSuerfaceView(GLSurfaceView view) {
    }

    public void setVideoRotate(int rotate) {
    }

    public void setPreviewWidth(int width) {
    }

    public void setPreviewHeight(int height) {
    }

    public void setRecordWidth(int width) {
    }

    public void setRecordHeight(int height) {
    }

    public void setNeedFlipVertical(boolean flip) {
    }

    public void setVideoRate(int rate) {
        videoRate = rate > 0 ? rate : 30;
    }

    public void setNeedAudio(boolean needAudio) {
    }

    public void setAllFrameIsKey(boolean allKey) {
    }

    public void setRecordPixelFormat(BZMedia.PixelFormat format) {
    }

    public List<RecorderItem> getRecorderItemList() {
        return recorderItems;
    }

    public RecorderItem getRecordItem(int index) {
        return index >= 0 && index < recorderItems.size() ? recorderItems.get(index) : null;
    }

    public synchronized void startNewRecord(String path) {
        stopRecord();
        try {
            output = new DataOutputStream(new FileOutputStream(path));
        } catch (IOException e) {
            if (errorListener != null) {
                errorListener.onVideoError(-1, 0);
            }
            return;
        }
        frameCount = 0;
        recorderItems.add(new RecorderItem(path));
        if (stateListener != null) {
            stateListener.onVideoRecorderStarted(true);
        }
    }

    public synchronized void updateTexture(int textureId) {
        if (output != null) {
            try {
                output.writeInt(textureId);
                frameCount++;
            } catch (IOException e) {
                if (errorListener != null) {
                    errorListener.onVideoError(-2, 0);
                }
            }
        }
    }

    public synchronized long getRecordTime() {
        return frameCount * 1000 / videoRate;
    }

    public synchronized void stopRecord() {
        if (output == null) {
            return;
        }
        try {
            output.close();
        } catch (IOException ignored) {
        }
        output = null;
        if (stateListener != null) {
            stateListener.onVideoRecorderStopped(frameCount > 0);
        }
    }

    public void release() {
        stopRecord();
    }
}
