/*
 * Stand-in for bzmedia's public recorder audio hook (native media library).
 */
package com.cydelor.bzmedia.listener;

public interface OnRecordPCMListener {
    byte[] onRecordPCM(byte[] pcm);
}
