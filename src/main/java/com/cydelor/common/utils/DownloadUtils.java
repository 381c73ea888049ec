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

    /** Makes an empty folder at path; what was there before is removed. */
    public static boolean createDir(String path) {
        File dir = new File(path);
        delete(dir);
        return dir.mkdirs();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public interface UnzipCallback {
        void onSuccess(String outputFile);

        void onFailure(String inputFile, String errorString);
    }
}
