package com.lanrovo.render.engine.util;

import android.content.Context;

import com.cydelor.mediabridgelib.util.BZFileUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the text files of sticker and filter packages.
 */
public class StickerUtil {

    /** The file's text, from the assets or, for an absolute path, from disk; null if unreadable. */
    public static String loadStringFromFile(Context context, String path) {
        try (InputStream in = BZFileUtil.openInputStream(path, context)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
