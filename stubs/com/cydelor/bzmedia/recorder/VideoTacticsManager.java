/*
 * Stand-in for bzmedia's choice of a recording size for a screen (native media library): the
 * short side drops to 1080, 720 or 480, the long side keeps the screen's ratio.
 */
package com.cydelor.bzmedia.recorder;

import com.cydelor.bzmedia.bean.VideoSize;

public class VideoTacticsManager {

    public static VideoSize getFitVideoSize(int screenWidth, int screenHeight) {
        int shortSide = Math.min(screenWidth, screenHeight);
        int longSide = Math.max(screenWidth, screenHeight);
        if (shortSide <= 0) {
            return new VideoSize(0, 0);
        }
        int width = shortSide >= 1080 ? 1080 : shortSide >= 720 ? 720 : 480;
        int height = (int) ((long) width * longSide / shortSide) / 2 * 2;
        return new VideoSize(width, height);
    }
}
