/*
 * Builds a Glide request from an Options object and loads a path into an ImageView.
 * EditConfig.loadImage is the caller shown here.
 */
package com.cydelor.advanceditor.editbase;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads a thumbnail (file, asset or web address) into an image view through Glide.
 */
public class ImageLoader {

    public enum Strategy {
        RESOURCE
    }

    public static class Options {
        /**
         * A null strategy, which is the default, means Glide's ALL disk cache. Only RESOURCE
         * changes that.
         */
        public Strategy strategy = null;
        public int placeholder = 0;
    }

    public static class ImageLoaderOptions extends Options {
    }

    static void load(Context context, String path, ImageView view, Options options) {
        // RESOURCE keeps only the decoded, transformed image in Glide's disk cache. A null or any
        // other strategy uses ALL, which caches both the source data and the result.
        RequestOptions request = new RequestOptions().placeholder(options.placeholder)
                .diskCacheStrategy(options.strategy == Strategy.RESOURCE ? DiskCacheStrategy.RESOURCE : DiskCacheStrategy.ALL);
        Glide.with(context).load(path).apply(request).into(view);
    }
}
