package com.cydelor.common.utils;

import java.io.File;

/**
 * File helpers for downloaded and saved files.
 */
public class DownloadUtils {

    /**
     * Deletes the file. Returns whether the path is gone.
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.delete() || !file.exists();
    }

    public static boolean isFileExist(String path) {
        return new File(path).isFile();
    }

    public static boolean isDirExist(String path) {
        return new File(path).isDirectory();
    }
}
