package com.melnetor.gallery.helper;

/**
 * The thumbnail callback under its short name; it is ImageLoader2.ImageLoadListener.
 */
public interface ImageLoadListener extends ImageLoader2.ImageLoadListener {
}
