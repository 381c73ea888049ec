package com.cydelor.common.utils;

/**
 * The obfuscated name under which the ULS code knows Logger: j.d is Logger.d, j.a is Logger.info.
 */
public class j extends Logger {

    public static void a(String tag, String msg) {
        info(tag, msg);
    }
}
