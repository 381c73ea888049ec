package com.melnetor.gallery.helper;

/**
 * A width and height in pixels, as fitted by AlbumSizeHelper.calculateAlbumSize.
 */
public class AlbumSize {
    private final int width;
    private final int height;

    public AlbumSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
