/*
 * Stand-in for the GL helper that reads the bound frame buffer back (GL calls). With no GPU the
 * frame buffer reads as transparent pixels; files are written as JPEG.
 */
package com.melnetor.gles;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class ShaderUtil {

    /** Fills the bitmap with the frame buffer's pixels. */
    public static void glReadPixelsToBitmap(Bitmap bitmap) {
        bitmap.eraseColor(0);
    }

    /** Reads a width x height frame into the given bitmap, or a new one, and saves it to path. */
    public static boolean glReadPixelsToFile(Bitmap bitmap, int width, int height, String path) {
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        glReadPixelsToBitmap(bitmap);
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Log.e("ShaderUtil", "can't write " + path, e);
            return false;
        }
    }

    public static void checkGlError(String op) {
    }
}
