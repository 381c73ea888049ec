/*
 * Stand-in for bzmedia's recorder backed by the native encoder (native library).
 */
package com.cydelor.bzmedia.recorder;

public class VideoRecorderNative extends VideoRecorderBase {
}
