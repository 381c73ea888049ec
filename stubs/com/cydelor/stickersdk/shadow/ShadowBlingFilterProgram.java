/*
 * Stand-in for the native bling-filter library behind BlingFilterProgram (native code): a
 * Robolectric shadow of its native methods. A known filter type gets a handle, an unknown one (-1)
 * none; nothing is drawn.
 */
package com.cydelor.stickersdk.shadow;

import com.cydelor.stickersdk.filter.BlingFilterProgram;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BlingFilterProgram.class)
public class ShadowBlingFilterProgram {

    @Implementation
    protected static int blingCreat(int width, int height, int filterType) {
        return filterType < 0 ? 0 : (int) NativeHandles.next();
    }

    @Implementation
    protected static void blingDestroy(int engineHandle) {
    }

    @Implementation
    protected static void blingProcess(int engineHandle, int inputTextureID, int outTextureID, int blurRadius) {
    }
}
