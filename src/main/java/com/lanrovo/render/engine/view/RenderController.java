package com.lanrovo.render.engine.view;

import android.os.Handler;
import android.os.Looper;

import com.lanrovo.render.engine.callback.PathCallback;
import com.lanrovo.render.engine.callback.PictureSavedCallback;
import com.cydelor.mediabridgelib.bean.Collage;

/**
 * The render side of a camera view: it turns photos into saved pictures, and passes the camera's
 * rotation, the recording settings and the adjustments on to the render surface and its encoder.
 */
public class RenderController {
    private final RenderSurface renderSurface;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private int deviceOrientation = 0;
    private int cameraOrientation = 0;

    public RenderController(RenderSurface renderSurface) {
        this.renderSurface = renderSurface;
    }

    /**
     * Renders an NV21 photo with its faces (marks, 66 marks, 3-D marks, translations and scales,
     * as the detector gives them) and saves it; the callback gets the path, or null, on the main
     * thread.
     */
    public void processPicture(byte[] nv21, int width, int height, boolean mirror, float[][] marks,
                               float[][] marks66, float[][] marks3D, float[][] translates, float[] scales,
                               final PictureSavedCallback callback) {
        renderSurface.captureFrameToFile(nv21, width, height, mirror, marks, marks66, marks3D, translates,
                scales, new PathCallback() {
                    @Override
                    public void onResult(final String path) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onPictureSaved(path);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * The device's and the camera's orientation, in degrees, for the next updateCameraRotation.
     */
    public void setRotation(int deviceOrientation, int cameraOrientation) {
        this.deviceOrientation = deviceOrientation;
        this.cameraOrientation = cameraOrientation;
    }

    public void updateCameraRotation() {
        renderSurface.setDeviceRotation(deviceOrientation);
        renderSurface.setPicRotate(cameraOrientation);
    }

    /**
     * Stops the recording; finish also ends the whole recording, so the next starts from zero.
     */
    public void resetRecorder(boolean finish) {
        if (renderSurface.encoder != null) {
            renderSurface.encoder.resetRecord();
            if (finish) {
                renderSurface.encoder.finish();
            }
        }
    }

    /**
     * Ends the recording the encoder was making, so its recorded time is dropped.
     */
    public void releaseOutput() {
        if (renderSurface.encoder != null) {
            renderSurface.encoder.finish();
        }
    }

    public void setBrightNess(float brightness) {
        renderSurface.setBrightNess(brightness);
    }

    /** The recorded size; -1, -1 records at the rendered size. */
    public void setOutputSize(int width, int height) {
        renderSurface.setOutputSize(width, height);
    }

    public void setVideoFPS(int fps) {
        renderSurface.setVideoFPS(fps);
    }

    public void setCollage(Collage collage) {
        renderSurface.setCollage(collage);
    }

    public void setBgmVolume(float volume) {
        renderSurface.setBgmVolume(volume);
    }
}
