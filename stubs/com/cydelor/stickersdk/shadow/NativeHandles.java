/*
 * Part of the stand-in for the sticker SDK's native libraries (native code, loaded under
 * Robolectric by the shadows in this package): hands out engine handles.
 */
package com.cydelor.stickersdk.shadow;

class NativeHandles {
    private static long last = 0;

    static synchronized long next() {
        return ++last;
    }
}
