/*
 * Stand-in for bzmedia's choice of recorder for the device (native library): the native one.
 */
package com.cydelor.bzmedia.recorder;

public class VideoRecorderBuild {

    public static VideoRecorderBase build() {
        return new VideoRecorderNative();
    }
}
