package com.lanrovo.render.engine.util;

import android.content.Context;

import com.cydelor.asset.AssetFolder;

/**
 * Reads the text files of sticker and filter packages.
 */
public class StickerUtil {

    /** The file's text, from the assets or, for an absolute path, from disk; null if unreadable. */
    public static String loadStringFromFile(Context context, String path) {
        int slash = path.lastIndexOf('/');
        return new AssetFolder(context, path.substring(0, Math.max(slash, 0))).loadStringFile(path.substring(slash + 1));
    }
}
