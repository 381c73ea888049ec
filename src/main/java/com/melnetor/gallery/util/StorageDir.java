/*
 * Picks the directory to store files under: the external storage root when it is mounted and
 * writable, otherwise the app's private files directory.
 */
package com.melnetor.gallery.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageDir {
    /**
     * 获取存放的根目录
     *
     * @return 返回外置存储卡根目录，或者内置存储目录
     */
    public static File getStorageRoot(Context context) {
        if (isExternalWritable()) {
            return Environment.getExternalStorageDirectory();
        }

        return context.getFilesDir();
    }

    /**
     * 判断外部存储目录是否可用
     *
     * @return true：可读写  false：不可读写
     */
    public static boolean isExternalWritable() {
        boolean mExternalStorageAvailable = false;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // Being mounted is not enough on its own; the root must also report canWrite, or the
            // internal directory is used.
            mExternalStorageAvailable = Environment.getExternalStorageDirectory().canWrite();
        }

        return mExternalStorageAvailable;
    }
}
