/*
 * Initialises the media library with the context and debug flag, then applies the flag to debug
 * utilities.
 */
package com.cydelor.stickersdk;

import android.content.Context;

import com.cydelor.bzmedia.BZMedia;
import com.cydelor.common.utils.DebugUtils;

public class StickerSdk {
  public static void init(Context context, boolean debug) {
    BZMedia.init(context, debug);
    DebugUtils.setDebug(debug);
  }
}
