package com.cydelor.mediabridgelib.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files of the media bridge: resources by path, in the assets or, for an absolute path, on disk;
 * and temporary pictures in the app's cache.
 */
public class BZFileUtil {

    public static InputStream openInputStream(String path, Context context) throws IOException {
        if (path.startsWith("/")) {
            return new FileInputStream(path);
        }
        return context.getAssets().open(path);
    }

    /** A new path for a temporary picture, or null when the cache folder can't be made. */
    public static String createTmpPicPath(Context context) {
        File dir = new File(context.getCacheDir(), "pictures");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, "tmp_" + System.nanoTime() + ".jpg").getAbsolutePath();
    }
}
