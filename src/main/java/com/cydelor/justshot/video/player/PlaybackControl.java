/*
 * Contract for controlling video playback, implemented by SimpleVideoPlayer in this package.
 */
package com.cydelor.justshot.video.player;

public interface PlaybackControl {
    void start();
    void setLooping(boolean looping);
    void pause();
    void stop();
}
