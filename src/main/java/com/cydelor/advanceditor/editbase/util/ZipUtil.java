/*
 * Extracts every entry of a zip file on disk into an output directory, creating folders as needed
 * and reporting progress to an optional listener. Entries are streamed one at a time from a single
 * ZipInputStream. Each entry is written through a 4 KB buffer into a file that overwrites any
 * existing one. Any exception is logged and turned into a false return, so the caller learns only
 * whether the whole extraction finished.
 */
package com.cydelor.advanceditor.editbase.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Zip解压工具类
 */
public class ZipUtil {
    private static final String TAG = "ZipUtil";

    /**
     * 解压指定路径的zip文件到输出目录
     */
    public static boolean unzip(Context context, String assetsName, final String outPutPath,
                                ProgressListener listener) throws IOException {
        // assetsName is opened as a file path. The entry name is appended to outPutPath with no
        // separator added, so outPutPath must end with a separator. Otherwise "/data/out" plus
        // "a.txt" becomes "/data/outa.txt", which falls outside the directory and is skipped.
        boolean result = false;
        try {
            File outPutFile = new File(outPutPath);
            // 创建输出目录
            if (!outPutFile.isDirectory()) {
                outPutFile.mkdirs();
            }
            // 打开zip文件
            FileInputStream fis = new FileInputStream(assetsName);
            // The byte count the file stream reports before reading serves as the progress
            // denominator; when it is 0, no progress is reported.
            int size = fis.available();

            ZipInputStream zipInputStream = new ZipInputStream(fis);
            try {
                ZipEntry z;
                while ((z = zipInputStream.getNextEntry()) != null) {
                    final String fileName = outPutPath + z.getName();
                    // 跳过路径越出输出目录的条目
                    String outCanonical = outPutFile.getCanonicalPath();
                    String entryCanonical = new File(fileName).getCanonicalPath();
                    // An entry passes only if it is the directory itself or lies under it plus a
                    // separator, so a sibling such as out2 cannot pass as a prefix of out.
                    if (!entryCanonical.equals(outCanonical)
                            && !entryCanonical.startsWith(outCanonical + File.separator)) {
                        continue;
                    }
                    if (z.isDirectory()) {
                        File file = new File(fileName);
                        if (!file.isDirectory()) {
                            file.mkdirs();
                        }
                    } else {
                        File file = new File(fileName);
                        File parent = file.getParentFile();
                        if (parent != null && !parent.isDirectory()) {
                            parent.mkdirs();
                        }
                        FileOutputStream ourStream = new FileOutputStream(file, false);
                        try {
                            byte[] buffer = new byte[1024 << 2];
                            int length;
                            // Reset for each entry, so the percentage restarts for every file:
                            // with size 1000, after 250 bytes of an entry the listener receives
                            // 25.
                            long readSize = 0;
                            while ((length = zipInputStream.read(buffer)) != -1) {
                                readSize += length;
                                if (size > 0) {
                                    int percent = (int) (100 * readSize / size);
                                    if (listener != null) {
                                        listener.onProgress(percent);
                                    }
                                }
                                ourStream.write(buffer, 0, length);
                            }
                            zipInputStream.closeEntry();
                        } finally {
                            // Closes only the output file; the zip stream stays open for the next
                            // entry.
                            ourStream.close();
                        }
                    }
                }
            } finally {
                zipInputStream.close();
            }
            // Reached only when every entry was processed without an exception.
            result = true;
        } catch (Exception e) {
            Log.e(TAG, "Unzip exception", e);
        }
        return result;
    }

    public static interface ProgressListener {
        void onProgress(int progress);
    }
}
