/*
 * Stand-in for the bzmedia native media library's entry point (native library). Its GIF
 * parse hands on the first frame, decoded by Android; the size and count arguments are ignored.
 */
package com.cydelor.bzmedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BZMedia {

    public enum PixelFormat {
        YUV420, TEXTURE
    }

    public static void init(Context context, boolean isDebug) {
    }

    public interface OnGifBitmapParseListener {
        void onBitmapParseSuccess(Bitmap bitmap);
    }

    public static void parseVideo4Gif(String path, int width, int frameCount, OnGifBitmapParseListener listener) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null && listener != null) {
            listener.onBitmapParseSuccess(bitmap);
        }
    }
}
