package com.cydelor.advanceditor.editbase.util;

import android.util.Log;

/**
 * The editor's log; a message with arguments is a format string.
 */
public class EditLog {

    public static void debug(String tag, String message, Object... args) {
        Log.d(tag, args.length == 0 ? message : String.format(message, args));
    }

    public static void info(String tag, String message, Object... args) {
        Log.i(tag, args.length == 0 ? message : String.format(message, args));
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
