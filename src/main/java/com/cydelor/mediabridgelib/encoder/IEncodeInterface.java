package com.cydelor.mediabridgelib.encoder;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.cydelor.bzmedia.listener.OnRecordPCMListener;
import com.cydelor.bzmedia.listener.OnRecorderErrorListener;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.gles.Texture;

/**
 * A video encoder fed with rendered textures on the GL thread. A recording is made of segments,
 * each from startRecord to stopRecord, whose total length is capped.
 */
public interface IEncodeInterface {
    void setGLSurfaceView(GLSurfaceView glSurfaceView);

    void init();

    void setWaterMark(Watermark watermark);

    void setMaxRecordDuration(long duration);

    long getMaxDuration();

    void startRecord(Context context, String videoPath, int rotation);

    void updateTexture(Context context, Texture texture, int width, int height, int fps);

    void stopRecord();

    void resetRecord();

    /** True once the recorded segments reach the maximum duration. */
    boolean attachEdgeTime();

    /** Drops the last finished segment from the total. */
    void delVideo();

    /** Ends the whole recording, so the next one starts from zero. */
    void finish();

    void release();

    void setVideoRecorderCallBack(VideoRecorderCallBack callBack);

    void setOnRecorderErrorListener(OnRecorderErrorListener listener);

    void setOnRecordPCMListener(OnRecordPCMListener listener);
}
