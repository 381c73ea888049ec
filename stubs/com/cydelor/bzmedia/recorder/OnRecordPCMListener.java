/*
 * Stand-in for bzmedia's recorder audio hook (native media library): may replace each PCM block.
 */
package com.cydelor.bzmedia.recorder;

public interface OnRecordPCMListener {
    byte[] onRecordPCM(byte[] pcm);
}
