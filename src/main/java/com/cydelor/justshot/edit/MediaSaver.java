package com.cydelor.justshot.edit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import com.cydelor.common.utils.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an edited picture, GIF or video to a new file off the UI thread, adds it to the media
 * store, and reports the path, or null when the write failed, on the UI thread.
 */
public class MediaSaver {

    public interface OnSaveListener {
        void onSaved(String path);
    }

    /** One save's writing; true when the file at path is written. */
    public interface Writer {
        boolean write(String path) throws IOException;
    }

    public static void save(final Activity activity, final String path, final Writer writer, final OnSaveListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean written = false;
                try {
                    written = writer.write(path);
                } catch (IOException | RuntimeException e) {
                    Logger.error("MediaSaver", "save failed: " + e);
                }
                final String saved = written ? path : null;
                if (written) {
                    MediaScannerConnection.scanFile(activity, new String[]{path}, null, null);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSaved(saved);
                    }
                });
            }
        }).start();
    }

    public static boolean writeJpeg(Bitmap bitmap, String path) throws IOException {
        if (bitmap == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }
}
