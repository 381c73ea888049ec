/*
 * Holds a fixed pixel width and height; for example, 1080 by 1920 prints as ScreenInfo{width=1080,
 * height=1920}.
 */
package com.cydelor.appprefs;

/**
 * A screen's size in pixels.
 */
public class ScreenInfo {
    private final int width;
    private final int height;

    public ScreenInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "ScreenInfo{width=" + width + ", height=" + height + "}";
    }
}
