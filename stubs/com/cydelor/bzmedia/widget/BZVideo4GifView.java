/*
 * Stand-in for bzmedia's native GIF and video player-encoder view (a native media library, not
 * rebuilt): it plays nothing, keeps the playing state, and its encode writes the source file to the
 * output unchanged, since drawing stamps into GIF or video frames needs the native encoder.
 */
package com.cydelor.bzmedia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BZVideo4GifView extends View {
    private String videoPath;
    private boolean playing;
    private boolean paused;

    public BZVideo4GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        videoPath = path;
    }

    public void start() {
        playing = videoPath != null;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing && !paused;
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        stop();
        videoPath = null;
    }

    /** Writes the media with the overlay at the given output scale; true when the file is written. */
    public boolean encode(String outPath, android.graphics.Bitmap overlay, float scale) throws IOException {
        if (videoPath == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(videoPath); OutputStream out = new FileOutputStream(outPath)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return true;
    }
}
