/*
 * Extracts every entry of a 7z archive into a folder and reports the outcome once through the
 * unzip callback.
 */
package com.cydelor.common.utils;

import com.cydelor.appprefs.StreamCopier;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Unpacks 7z archives.
 */
public class SevenZUtils {

    public enum ZipType {
        SEVEN_Z(".7z");

        private final String type;

        ZipType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    /** Unpacks src into dir; the callback gets dir, or src and the reason. */
    public static void extract(String src, String dir, DownloadUtils.UnzipCallback callback) {
        // Any IOException, from opening, reading or writing, stops extraction and goes to
        // onFailure with its message; files already written stay on disk.
        try (SevenZFile archive = new SevenZFile(new File(src))) {
            for (SevenZArchiveEntry entry; (entry = archive.getNextEntry()) != null; ) {
                File out = new File(dir, entry.getName());
                String base = new File(dir).getCanonicalPath() + File.separator;
                // Both paths end in a separator before the prefix test, so an entry resolving to a
                // sibling such as outdir2 beside outdir is rejected rather than matched by prefix.
                if (!(out.getCanonicalPath() + File.separator).startsWith(base)) {
                    throw new IOException("Entry is outside the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A file entry may come before any entry for its folder, so the parent folders are
                // made here.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    new StreamCopier().copy(archive.getInputStream(entry), os);
                }
            }
        } catch (IOException e) {
            callback.onFailure(src, e.getMessage());
            return;
        }
        // Reached only after the archive is closed and every entry has been written.
        callback.onSuccess(dir);
    }
}
