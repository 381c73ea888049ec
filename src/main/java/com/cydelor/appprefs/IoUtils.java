package com.cydelor.appprefs;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /** Closes a stream, if any, ignoring a failure to close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
