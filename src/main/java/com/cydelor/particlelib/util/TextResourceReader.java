package com.cydelor.particlelib.util;

import android.content.Context;

import com.cydelor.appprefs.StreamCopier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a text file of the app's assets.
 */
public class TextResourceReader {

    /** The UTF-8 text of the asset, or null when it can't be read. */
    public static String readStringFromAssets(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new StreamCopier().copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
