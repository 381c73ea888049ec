/*
 * Stand-in for the native particle library's resource parser: started once by the photo editor;
 * parses nothing.
 */
package com.cydelor.particlelib.util;

import android.content.Context;

public class BZResourceParserUtil {
    public static void init(Context context) {
    }
}
