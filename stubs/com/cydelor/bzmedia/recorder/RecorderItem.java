/*
 * Stand-in for bzmedia's record of one recorded segment (native media library).
 */
package com.cydelor.bzmedia.recorder;

public class RecorderItem {
    private final String videoPath;

    public RecorderItem(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoPath() {
        return videoPath;
    }
}
