/*
 * Records GL preview frames into video segments through a recorder obtained from
 * VideoRecorderBuild, and keeps a running total of segment durations. startRecord clears state and
 * queues a teardown on the GL thread that ends by setting state to 1. The next updateTexture call
 * on that thread configures and starts the recorder, begins the 50 ms time poll and moves state to
 * 2. After that, each frame is optionally watermarked through an FBO and passed to the recorder.
 * stopRecord queues the same teardown, and the recorder's stop event is handled on the main
 * thread, where the last segment's length is added to the total and its path, or null, is
 * reported.
 */
package com.cydelor.stickersdk.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanrovo.render.engine.renderer.WatermarkRender;
import com.cydelor.bzmedia.BZMedia;
import com.cydelor.bzmedia.bean.VideoSize;
import com.cydelor.bzmedia.listener.OnRecordPCMListener;
import com.cydelor.bzmedia.listener.OnRecorderErrorListener;
import com.cydelor.bzmedia.recorder.RecorderItem;
import com.cydelor.bzmedia.recorder.VideoRecorderBase;
import com.cydelor.bzmedia.recorder.VideoRecorderBuild;
import com.cydelor.bzmedia.recorder.VideoRecorderNative;
import com.cydelor.bzmedia.recorder.VideoTacticsManager;
import com.cydelor.bzmedia.utils.BZLogUtil;
import com.cydelor.common.utils.Logger;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.bean.watermark.WatermarkUtil;
import com.cydelor.mediabridgelib.encoder.IEncodeInterface;
import com.cydelor.mediabridgelib.encoder.VideoRecorderCallBack;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;
import com.cydelor.mediabridgelib.util.ScreenSizeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MpegEncoder implements IEncodeInterface {

    private VideoRecorderBase recorder = VideoRecorderBuild.build();
    private VideoRecorderCallBack callBack;

    private FBO videoFbo = null;
    /**
     * Static, so a value set through setMaxRecordDuration on any instance applies to every
     * instance.
     */
    private static long maxDuration = 20000; //20s
    private long currentDuration = 0;
    /**
     * Sum of the durations of kept segments; together with the live currentDuration it is what
     * attachEdgeTime and updateTexture compare against maxDuration.
     */
    private long completedDuration;
    private GLSurfaceView glSurfaceView = null;
    //录的数据会拷贝到这个文件
    private String videoPath = null;
    /**
     * One entry per successfully stopped segment, in recording order, so delVideo can subtract the
     * most recent one.
     */
    private List<Long> segmentDurations = new ArrayList<Long>();
    /**
     * Shorter output side chosen on the first recorded frame and then reused; 0 means not yet
     * chosen.
     */
    private int videoSize = 0;

    private Watermark watermark = null;
    private FBO watermarkFbo = null;
    private WatermarkRender watermarkProgram = null;

    private int state = 0; //0：未启动    1：正在启动   2：启动完成

    public MpegEncoder() {
        recorder.setOnVideoRecorderStateListener(new VideoRecorderBase.OnVideoRecorderStateListener() {
            @Override
            public void onVideoRecorderStarted(boolean b) {

            }

            @Override
            public void onVideoRecorderStopped(final boolean isVideoValid) {
                BZLogUtil.d("MpegEncoder", "onVideoRecorderStopped");
                // Posted to the main looper so the duration fields and the callback are touched on
                // the same thread as the time poll that writes currentDuration.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the newest item is used and the list is then cleared, so each stop
                        // reports at most one file.
                        int pos = recorder.getRecorderItemList().size() - 1; //只保留最后一次录制
                        if (pos < 0) {
                            if (null != callBack) {
                                callBack.onVideoStop(null);
                            }
                        } else {
                            RecorderItem item = recorder.getRecordItem(pos);
                            recorder.getRecorderItemList().clear();
                            if (null != callBack) {
                                if (null == item) {
                                    callBack.onVideoStop(null);
                                } else if (!new File(item.getVideoPath()).exists() || !isVideoValid) {
                                    callBack.onVideoStop(null);
                                } else {
                                    // currentDuration holds the last polled recorder time, which
                                    // becomes this segment's length before being reset for the
                                    // next one.
                                    segmentDurations.add(currentDuration);
                                    completedDuration += currentDuration;
                                    currentDuration = 0;
                                    callBack.onVideoStop(item.getVideoPath());
                                }
                            }

                        }
                    }
                });
            }
        });
    }


    /**
     * Message 13 polls the recorder time every 50 ms. Pending copies are removed first so that
     * only one poll chain runs. The chain ends once stopRecord or startRecord has set state to 0.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 13:
                    handler.removeMessages(13);
                    currentDuration = recorder.getRecordTime();
                    if (null != callBack) {
                        // Progress is reported only while recording is fully started and still
                        // under the limit, but polling continues regardless until state returns to
                        // 0.
                        if (currentDuration < maxDuration && state == 2) {
                            callBack.onProcess(currentDuration);
                        }
                    }
                    synchronized (MpegEncoder.this) {
                        if (state != 0) {
                            handler.sendEmptyMessageDelayed(13, 50);
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    public void setWaterMark(Watermark watermark) {
        this.watermark = watermark;
    }

    @Override
    public void setMaxRecordDuration(long t) {
        maxDuration = t;
    }

    @Override
    public void resetRecord() {
        if (null != recorder) {
            recorder.getRecorderItemList().clear();
        }
        currentDuration = 0;
        // Setting state to 0 here stops updateTexture from pushing frames at once, before the
        // queued teardown in stopRecord runs on the GL thread.
        state = 0;
        stopRecord();
    }

    @Override
    public void startRecord(final Context context, String videoPath, int rotateOri) {
        if (null == context || null == videoPath) {
            Logger.d("MpegEncoder", "null==context||null==texture|| null == videoPath");
            return;
        }
        this.videoPath = videoPath;
        BZLogUtil.d("MpegEncoder", "startRecord");

        if (null != recorder) {
            recorder.getRecorderItemList().clear();
        }
        currentDuration = 0;
        // State drops to 0 on the caller's thread so frames are skipped until the GL-thread
        // teardown finishes. If no GLSurfaceView is set, nothing is queued and state stays 0, so
        // no recording starts.
        state = 0;
        if (null != glSurfaceView) {
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // The lock pairs with the poll handler's check, so after this point no new
                    // time poll is scheduled.
                    synchronized (MpegEncoder.this) {
                        state = 0;
                        handler.removeMessages(13);
                    }
                    recorder.stopRecord();
                    if (null != watermarkProgram) {
                        watermarkProgram.recycle();
                        watermarkProgram = null;
                    }
                    if (null != watermarkFbo) {
                        watermarkFbo.uninitFBO();
                        watermarkFbo = null;
                    }
                    if (null != videoFbo) {
                        videoFbo.uninitFBO();
                        videoFbo = null;
                    }
                    // Reached only after the old recorder and GL objects are released on the GL
                    // thread; the following updateTexture call sees 1 and starts the new
                    // recording.
                    state = 1;
                }
            });
        }
    }

    @Override
    public boolean attachEdgeTime() {
        // True once kept segments plus the running segment reach the limit; for example, 12000 +
        // 8000 against 20000 ms.
        return getTotalDuration() >= maxDuration;
    }

    //所有录制结束
    @Override
    public void finish() {
        completedDuration = 0;
        segmentDurations.clear();
    }

    @Override
    public long getMaxDuration() {
        return maxDuration;
    }

    @Override
    public void delVideo() {
        if (null != segmentDurations) {
            if (segmentDurations.size() > 0) {
                // Drops the most recent segment's length; if the list is empty, completedDuration
                // is left as is apart from the floor at zero below.
                long duration = segmentDurations.remove(segmentDurations.size() - 1);
                completedDuration = completedDuration - duration;
            }
        }
        if (completedDuration < 0) {
            completedDuration = 0;
        }
    }

    //录制的总时长
    private long getTotalDuration() {
        return currentDuration + completedDuration;
    }

    @Override
    public void updateTexture(Context context, Texture texture, int width, int height, int totalAddTime) {
        // Frames are ignored once the total reaches the limit, when no texture is given, or while
        // state is 0.
        if (getTotalDuration() < maxDuration && null != texture && state != 0) {
            if (videoSize == 0) {
                VideoSize size = VideoTacticsManager.getFitVideoSize(ScreenSizeUtil.getScreenWidth(), ScreenSizeUtil.getScreenHeight());
                videoSize = size.getVideoWidth();
                // Fit widths below 720 are kept, widths from 720 to 1079 become 480, and 1080 or
                // more become 720.
                if (videoSize < 1080) {
                    if (videoSize >= 720) {
                        videoSize = 480;
                    }
                } else {
                    videoSize = 720;
                }
            }

            // Scales so the shorter side equals videoSize, keeping aspect with integer division.
            // For example, 1080x1920 with videoSize 720 becomes 720x1280; smaller frames are left
            // unchanged.
            if (0 != videoSize && Math.min(width, height) > videoSize) {
                if (width < height) {
                    height = height * videoSize / width;
                    width = videoSize;
                } else {
                    width = width * videoSize / height;
                    height = videoSize;
                }
            }
            // The recorder is configured and started only on the first frame after startRecord;
            // the poll message then begins tracking its time.
            if (state == 1 && null != videoPath) {
                VideoSize size = new VideoSize(width, height);
                recorder.setVideoRotate(0);
                recorder.setPreviewWidth(size.width);
                recorder.setPreviewHeight(size.height);
                recorder.setRecordWidth(size.width);
                recorder.setRecordHeight(size.height);
                // Vertical flip is requested only when the built recorder is the native
                // implementation.
                recorder.setNeedFlipVertical(recorder instanceof VideoRecorderNative);
                recorder.setVideoRate(totalAddTime);
                recorder.setNeedAudio(true);
                recorder.setAllFrameIsKey(false);
                recorder.setRecordPixelFormat(BZMedia.PixelFormat.TEXTURE);
                recorder.startNewRecord(videoPath);
                handler.sendEmptyMessage(13);
            }
            // Set even when no recording was started here, so later frames skip the setup block.
            state = 2;
            if (null != watermark) {
                if (null == watermarkProgram || null == watermarkFbo) {
                    initWatermark(context, texture);
                }
                // The watermark is drawn into its own FBO, and that FBO's texture replaces the
                // input for the recorder.
                if (null != watermarkProgram && null != watermarkFbo) {
                    watermarkFbo.bindFrameBuffer();
                    watermarkProgram.setInputTexture(texture);
                    watermarkProgram.draw();
                    watermarkFbo.unbindFrameBuffer();

                    texture = watermarkFbo.getTexture();
                }
            }

            // Blending is turned off before the recorder draws the texture, so the frame is not
            // mixed with blend state left on by earlier drawing.
            GLES20.glDisable(GLES20.GL_BLEND); //关闭混合模式
            recorder.updateTexture(texture.getTexName());
        }
    }

    @Override
    public void setGLSurfaceView(GLSurfaceView glSurfaceView) {
        this.glSurfaceView = glSurfaceView;
        recorder.setGLSuerfaceView(glSurfaceView);
    }

    @Override
    public void init() {
        // Initialising is the same as a queued stop: any running recording ends and GL resources
        // are freed.
        stopRecord();
    }

    @Override
    public void stopRecord() {
        BZLogUtil.d("MpegEncoder", "stopRecord");
        // The teardown has to run on the GL thread because it frees FBOs and the watermark
        // program; without a GLSurfaceView it is skipped entirely.
        if (null != glSurfaceView) {
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    synchronized (MpegEncoder.this) {
                        state = 0;
                        handler.removeMessages(13);
                    }
                    recorder.stopRecord();
                    if (null != watermarkProgram) {
                        watermarkProgram.recycle();
                        watermarkProgram = null;
                    }
                    if (null != watermarkFbo) {
                        watermarkFbo.uninitFBO();
                        watermarkFbo = null;
                    }
                    if (null != videoFbo) {
                        videoFbo.uninitFBO();
                        videoFbo = null;
                    }
                }
            });
        }
    }

    @Override
    public void release() {
        // Only the recorder is released; the FBOs are freed by the queued teardown in stopRecord.
        recorder.release();
    }

    private void initWatermark(Context context, Texture texture) {
        if (null != texture && null != watermark) {
            watermarkFbo = new FBO();
            watermarkFbo.initFBO();
            // The FBO is sized to the incoming frame, so the watermarked output keeps the frame's
            // dimensions.
            watermarkFbo.setTexSize(texture.getWidth(), texture.getHeight());

            Bitmap bitmap = watermark.getImage(context.getResources());
            if (null == watermarkProgram) {
                watermarkProgram = new WatermarkRender();
            }
            watermarkProgram.setWatermarkImage(bitmap);
            int w = texture.getWidth();
            int h = texture.getHeight();
            // The placement matrix is computed against a rect covering the whole frame, from (0,0)
            // to its width and height.
            watermarkProgram.setWatermarkMatrix(WatermarkUtil.getFilterWatermarkMatrix(context.getResources(), watermark, new Rect(0, 0, w, h)));

        } else {
            Logger.d("MpegEncoder", "initWaterMarkProgram fail");
        }
    }

    @Override
    public void setVideoRecorderCallBack(VideoRecorderCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void setOnRecorderErrorListener(final OnRecorderErrorListener listener) {
        // Bridges the listener type passed in to the recorder's own listener interface, forwarding
        // both video and audio errors; a null listener clears it on the recorder.
        this.recorder.setOnRecorderErrorListener(listener == null ? null : new com.cydelor.bzmedia.recorder.OnRecorderErrorListener() {
            @Override
            public void onVideoError(int what, int extra) {
                listener.onVideoError(what, extra);
            }

            @Override
            public void onAudioError(int i, String s) {
                listener.onAudioError(i, s);
            }
        });
    }

    @Override
    public void setOnRecordPCMListener(final OnRecordPCMListener listener) {
        // Forwards each PCM buffer to the listener and returns its result to the recorder; a null
        // listener clears it on the recorder.
        this.recorder.setOnRecordPCMListener(listener == null ? null : new com.cydelor.bzmedia.recorder.OnRecordPCMListener() {
            @Override
            public byte[] onRecordPCM(byte[] bytes) {
                return listener.onRecordPCM(bytes);
            }
        });
    }
}
