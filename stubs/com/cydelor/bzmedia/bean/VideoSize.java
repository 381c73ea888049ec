/*
 * Stand-in for bzmedia's video size bean (native media library).
 */
package com.cydelor.bzmedia.bean;

public class VideoSize {
    public int width;
    public int height;

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getVideoWidth() {
        return width;
    }
}
