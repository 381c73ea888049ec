/*
 * Holds the image loader and locale used by the gallery, built through Builder. At build time, any
 * value the builder leaves null falls back to a default. A null loader becomes
 * DefaultImageLoader.getInstance() and a null locale becomes the device default.
 */
package com.melnetor.gallery.helper;

import android.content.Context;

import com.melnetor.gallery.loader.DefaultImageLoader;

import java.util.Locale;

/**
 * The class provides configuration for the image loader
 */

public class ImageLoaderConfig {

    private ImageLoader2 imageLoader;
    private Locale locale;

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private ImageLoaderConfig(Builder builder) {
        this.imageLoader = builder.imageLoader != null ? builder.imageLoader : DefaultImageLoader.getInstance();
        // Locale.getDefault() is read once, when build() runs, so a later change of the device
        // locale does not reach an existing config.
        this.locale = builder.locale != null ? builder.locale : Locale.getDefault();
    }

    public ImageLoader2 getImageLoader() {
        return imageLoader;
    }

    public static final class Builder {
        private ImageLoader2 imageLoader;
        private Locale locale;

        private Builder(Context context) {
        }

        public ImageLoaderConfig build() {
            return new ImageLoaderConfig(this);
        }
    }
}
