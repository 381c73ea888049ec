package com.melnetor.gallery.event;

import com.melnetor.gallery.data.PhotoInfo;

/**
 * Asks the multi-select screen to browse from this photo.
 */
public class BrowseEvent {
    private final PhotoInfo photo;

    public BrowseEvent(PhotoInfo photo) {
        this.photo = photo;
    }

    public PhotoInfo getPhoto() {
        return photo;
    }
}
