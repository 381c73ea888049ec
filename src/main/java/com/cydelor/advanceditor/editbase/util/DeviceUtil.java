package com.cydelor.advanceditor.editbase.util;

import android.os.Build;

/**
 * The device's model name.
 */
public class DeviceUtil {

    public static String getModel() {
        return Build.MODEL;
    }
}
