package com.melnetor.gallery.event;

import java.util.List;

/**
 * Paths to delete from the device, or, built empty, the news that the browser deleted a photo.
 */
public class DeleteImageEvent {
    private final List<String> paths;
    private boolean deleted;

    public DeleteImageEvent() {
        this(null);
    }

    public DeleteImageEvent(List<String> paths) {
        this.paths = paths;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Null when the event carries no paths.
     */
    public String[] getPaths() {
        return paths == null ? null : paths.toArray(new String[0]);
    }
}
