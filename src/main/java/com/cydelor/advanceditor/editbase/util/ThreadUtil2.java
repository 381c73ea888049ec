package com.cydelor.advanceditor.editbase.util;

import android.os.Looper;

/**
 * Thread checks of the editor.
 */
public class ThreadUtil2 {

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
