package com.lanrovo.camerabase.base;

/**
 * A width and height in pixels.
 */
public class Size {
    public int mWidth;
    public int mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
