package com.melnetor.gallery.helper;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.melnetor.gallery.data.PhotoInfo;

/**
 * The interface can be implemented to adapt different image loader.
 */

public interface ImageLoader2 {

    /**
     * Load thumbnail.
     *
     * @param imageView Target view which displays the load image.
     * @param photoInfo Image information instance, which provides path, id and other related information. ImageLoader implementation can select to use appropriate attribute to load image.
     * @param listener  Listen to the completion of loading images.
     */
    void load(ImageView imageView, PhotoInfo photoInfo, ImageLoadListener listener);

    /**
     * callback listener for thumbnail loaded.
     */
    public interface ImageLoadListener {
        /**
         * @param imageView View which displaying the image.
         * @param photoInfo Image information instance, which provides path, id and other related information. ImageLoader implementation can select to use appropriate attribute to load image.
         * @param bitmap    The loaded Bitmap.
         */
        void onImageLoaded(ImageView imageView, PhotoInfo photoInfo, Bitmap bitmap);
    }
}
