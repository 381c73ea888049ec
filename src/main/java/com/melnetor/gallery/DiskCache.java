/*
 * Wraps a writable directory for cached thumbnail files and remembers a byte limit for it. Callers
 * first build a path under the app cache directory with getCacheSubdir and then pass it to create.
 * create makes the directory if it is absent and returns an instance only when the path is a
 * writable directory; otherwise it returns null.
 */
package com.melnetor.gallery;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiskCache {
    private final int maxCount = 64;
    private int size = 0;
    private long maxSize = 5 * 1024 * 1024;
    private int putCount = 0;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private int quality = 70;
    private final int bufferSize = 1024 * 4;
    private final File directory;
    /**
     * The third constructor argument true makes the map access-ordered, so iteration runs from
     * least to most recently accessed entry; the map is wrapped for synchronized access.
     */
    private final Map<String, String> lruMap = Collections.synchronizedMap(new LinkedHashMap<String, String>(32, 0.75f, true));
    private static final FilenameFilter CACHE_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
            // Accepts only file names with the "cache_" prefix.
            return name.startsWith("cache_");
        }
    };
    public static File getCacheSubdir(Context context, String subName) {
        String cachePath = context.getCacheDir().getPath();
        return new File(cachePath + File.separator + subName);
    }

    public static DiskCache create(Context context, File directory, long maxSize) {
        if (!directory.exists()) {
            // mkdir creates only the last path component, so a missing parent leaves no directory
            // and the check below then yields null.
            directory.mkdir();
        }
        if(directory.isDirectory() && directory.canWrite()){
            return new DiskCache(directory, maxSize);
        }
        return null;
    }


    private DiskCache(File directory, long maxSize) {
        this.directory = directory;
        // The caller's limit replaces the 5 MB field default.
        this.maxSize = maxSize;
    }


}
