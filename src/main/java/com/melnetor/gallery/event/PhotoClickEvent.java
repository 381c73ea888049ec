package com.melnetor.gallery.event;

import com.melnetor.gallery.Style;
import com.melnetor.gallery.data.PhotoInfo;

/**
 * A photo tapped in a given style: SINGLE opens it in the browser, MULTI adds it to the selection
 * and DEL removes it. The one-argument form comes from SINGLE cells.
 */
public class PhotoClickEvent {
    private final Style style;
    private final PhotoInfo photo;

    public PhotoClickEvent(PhotoInfo photo) {
        this(Style.SINGLE, photo);
    }

    public PhotoClickEvent(Style style, PhotoInfo photo) {
        this.style = style;
        this.photo = photo;
    }

    public Style getStyle() {
        return style;
    }

    public PhotoInfo getPhoto() {
        return photo;
    }

    public PhotoInfo getPhotoInfo() {
        return photo;
    }
}
