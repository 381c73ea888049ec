/*
 * Stand-in for the media bridge SDK's loader of its native library (native library).
 */
package com.cydelor.mediabridgelib;

public class MediaBridgeSDK {

    public static void load() {
    }
}
