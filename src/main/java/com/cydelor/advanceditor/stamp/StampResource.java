package com.cydelor.advanceditor.stamp;

import com.cydelor.advanceditor.editbase.EditConfig;

import java.io.IOException;
import java.util.Arrays;

/**
 * The stamp packs that ship in the app's assets (assets/stamps/NAME).
 */
public class StampResource {

    public static boolean isBuiltIn(String name) {
        try {
            return Arrays.asList(EditConfig.getInstance().context.getAssets().list("stamps")).contains(name);
        } catch (IOException e) {
            return false;
        }
    }
}
