package com.cydelor.justshot.edit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.cydelor.appprefs.AppStorageUtils;
import com.cydelor.bzmedia.widget.BZVideo4GifView;

import java.io.IOException;

/**
 * The meme editor's media: a GIF or mp4 plays in the player view, anything else is a still image.
 * Saving writes a new file at the chosen scale with the stamp layer on it: the image here, GIF
 * and video through the player's encoder.
 */
public class GifVideoEditor {
    /** The watermark's margins from the left and bottom edge, in pixels. */
    private static final int WATERMARK_LEFT = 30;
    private static final int WATERMARK_BOTTOM = 20;

    private final BZVideo4GifView videoView;
    private String path;
    private float scale = 1.0f;

    public GifVideoEditor(BZVideo4GifView videoView) {
        this.videoView = videoView;
    }

    public void setPath(String path) {
        this.path = path;
        if (!isImage()) {
            videoView.setVideoPath(path);
        }
    }

    public boolean isImage() {
        String name = path.toLowerCase();
        return !name.endsWith(".gif") && !name.endsWith(".mp4");
    }

    public void startPlay() {
        videoView.start();
    }

    public void pausePlay() {
        videoView.pause();
    }

    public void onResume() {
        videoView.onResume();
    }

    public void onPause() {
        videoView.onPause();
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public boolean isNormalScale() {
        return scale == 1.0f;
    }

    public void stop() {
        videoView.stop();
    }

    public void release() {
        videoView.release();
    }

    /** Places the watermark in the bottom-left corner of the player's area and shows it. */
    public void layoutWatermark(View watermark, int width, int height) {
        watermark.setX(videoView.getLeft() + WATERMARK_LEFT);
        watermark.setY(videoView.getBottom() - height - WATERMARK_BOTTOM);
        watermark.setVisibility(View.VISIBLE);
    }

    /** Writes a new file; stamps is the stamp layer as shown over the media, or null for none. */
    public void save(Activity activity, MediaSaver.OnSaveListener listener, final Bitmap stamps) {
        long now = System.currentTimeMillis();
        if (isImage()) {
            MediaSaver.save(activity, AppStorageUtils.getSweetSnapImagePath(now), new MediaSaver.Writer() {
                @Override
                public boolean write(String out) throws IOException {
                    return MediaSaver.writeJpeg(compose(stamps), out);
                }
            }, listener);
        } else {
            final float outScale = scale;
            String out = path.toLowerCase().endsWith(".gif") ? AppStorageUtils.getSweetSnapGifPath(now) : AppStorageUtils.getSweetSnapVideoPath(now);
            MediaSaver.save(activity, out, new MediaSaver.Writer() {
                @Override
                public boolean write(String out) throws IOException {
                    return videoView.encode(out, stamps, outScale);
                }
            }, listener);
        }
    }

    private Bitmap compose(Bitmap stamps) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return null;
        }
        int width = Math.round(source.getWidth() * scale);
        int height = Math.round(source.getHeight() * scale);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Rect target = new Rect(0, 0, width, height);
        canvas.drawBitmap(source, null, target, paint);
        if (stamps != null) {
            // The image shows fit-centred under the layer; that part of the layer covers it.
            RectF shown = new RectF(0, 0, source.getWidth(), source.getHeight());
            Matrix fit = new Matrix();
            fit.setRectToRect(new RectF(shown), new RectF(0, 0, stamps.getWidth(), stamps.getHeight()), Matrix.ScaleToFit.CENTER);
            fit.mapRect(shown);
            Rect part = new Rect();
            shown.round(part);
            canvas.drawBitmap(stamps, part, target, paint);
        }
        return result;
    }
}
