/*
 * Stand-in for bzmedia's file helpers (native media library): copies a file or a stream to a path.
 */
package com.cydelor.bzmedia.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class BZFileUtils {

    public static void fileCopy(String from, String to) {
        try (InputStream in = new FileInputStream(from)) {
            fileCopy(in, to);
        } catch (IOException e) {
            BZLogUtil.e("BZFileUtils", "fileCopy " + e);
        }
    }

    /** Closes the stream. */
    public static void fileCopy(InputStream in, String to) {
        try (InputStream source = in) {
            Files.copy(source, Paths.get(to), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            BZLogUtil.e("BZFileUtils", "fileCopy " + e);
        }
    }
}
