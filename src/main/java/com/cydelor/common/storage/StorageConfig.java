package com.cydelor.common.storage;

import android.os.Environment;

/**
 * Where saved photos and videos go: the public camera folder of the device.
 */
public class StorageConfig {
    public static String savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera";
}
