package com.cydelor.stickersdk.util;

import com.cydelor.appprefs.StreamCopier;
import com.cydelor.common.utils.DownloadUtils;
import com.cydelor.justshot.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Sticker package files: free space and zip unpacking.
 */
public class StickerFileUtils {

    /** Free space, in MB, where the app keeps its files. */
    public static long getAvailableStorage() {
        return AppConfig.getInstance().context.getFilesDir().getUsableSpace() / (1024 * 1024);
    }

    /** Unpacks the zip at src into dir; the callback gets dir, or src and the reason. */
    public static void unzip(String src, String dir, DownloadUtils.UnzipCallback callback) {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(src))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File out = new File(dir, entry.getName());
                String base = new File(dir).getCanonicalPath() + File.separator;
                if (!(out.getCanonicalPath() + File.separator).startsWith(base)) {
                    throw new IOException("Entry is outside the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    new StreamCopier().copy(zip, os);
                }
            }
        } catch (IOException e) {
            callback.onFailure(src, e.getMessage());
            return;
        }
        callback.onSuccess(dir);
    }
}
