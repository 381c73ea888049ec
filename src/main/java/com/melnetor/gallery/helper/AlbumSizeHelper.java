package com.melnetor.gallery.helper;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.cydelor.common.utils.DensityUtil;

/**
 * The class could be utilized to calculate image size, in order to calculate or change layout of album thumbnail view.
 */
public class AlbumSizeHelper {

    private static ImageLoaderConfig sharedConfig;
    private ArrayMap<String, AlbumSize> albumSizes = new ArrayMap<>();

    public static AlbumSizeHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Built lazily on first call. Later calls return the same config.
     */
    public static ImageLoaderConfig getDefaultConfig() {
        if (sharedConfig == null) {
            sharedConfig = ImageLoaderConfig.newBuilder(null).build();
        }

        return sharedConfig;
    }

    /**
     * Guarded by the map's own lock. A second size for the same dir replaces the first.
     */
    public void putAlbumSize(String dir, AlbumSize size) {
        synchronized (albumSizes) {
            albumSizes.put(dir, size);
        }
    }

    /**
     * Fits the bitmap size into the target size, keeping its aspect ratio.
     */
    public static AlbumSize calculateAlbumSize(Context context, int bmpWidth, int bmpHeight, int targetWidth, int targetHeight) {

        // When the aspect ratios match, leave room for the spacing
        if (targetWidth * 1.0f / targetHeight == bmpWidth * 1.0f / bmpHeight) {
            int distanceWidth = DensityUtil.dp2px(context, 10.0f);
            int distanceHeight = DensityUtil.dp2px(context, 20.0f);

            targetWidth -= distanceWidth;
            targetHeight -= distanceHeight;
        }

        // Fits to the full width first. If that is too tall, it refits to the height instead.
        int newHeight = targetWidth * bmpHeight / bmpWidth;
        int newWidth;
        // Height exceeds the max value then calculate the width
        if (newHeight > targetHeight) {
            newWidth = targetHeight * bmpWidth / bmpHeight;
            newHeight = targetHeight;
        } else {
            newWidth = targetWidth;
        }

        return new AlbumSize(newWidth, newHeight);
    }

    private static class SingletonHolder {
        private static final AlbumSizeHelper INSTANCE = new AlbumSizeHelper();
    }
}
