package com.cydelor.appprefs;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's image loading entry: Glide's request manager for a context.
 */
public class ImageLoader2 {

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
