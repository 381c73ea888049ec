package com.cydelor.advanceditor.editbase.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File helpers of the editor.
 */
public class FileUtil {

    /** The UTF-8 text of a file, or null when it can't be read. */
    public static String readString(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
