package com.melnetor.gallery.event;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import com.melnetor.gallery.Style;
import com.melnetor.gallery.data.PhotoInfo;

import java.io.File;

/**
 * A photo picked in the given style.
 */
public class StyleChangeEvent {
    private final Style style;
    private final PhotoInfo photo;

    public StyleChangeEvent(Style style, PhotoInfo photo) {
        this.style = style;
        this.photo = photo;
    }

    public Style getStyle() {
        return style;
    }

    public PhotoInfo getPhotoInfo() {
        return photo;
    }

    /**
     * The photo's own uri (a camera shot), else its MediaStore uri: the loaders keep the row _id in
     * width. A photo with neither gives its file uri.
     */
    public Uri getUri() {
        if (photo.uri != null) {
            return photo.uri;
        }
        if (photo.width > 0) {
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo.width);
        }
        return Uri.fromFile(new File(photo.path));
    }
}
