/*
 * Maps resource categories to storage locations. initDirs builds directories under the app's
 * internal files directory, and getLocalPath appends a resource name to the directory for its
 * category. getAssetPath builds the asset-relative path instead. isBuiltIn decides whether a
 * resource ships with the app, either by checking a cached asset listing or by asking
 * FilterFactory. initDirs must run before getLocalPath. Until then the directory fields are null,
 * and string concatenation turns them into a literal "null" prefix.
 */
package com.cydelor.advanceditor.filter.resource;

import android.content.Context;

import com.lanrovo.render.engine.filter.FilterFactory;
import com.cydelor.advanceditor.editbase.base.ResourceInfo;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class ResourcePaths {
    /**
     * Each directory ends with a separator, so a resource name is appended directly.
     */
    public static String makeupDir;
    public static String graffitiDir;
    public static String filterDir;
    public static String collageDir;
    public static String particleDir;
    public static String candySelfieDir;
    public static String fontDir;

    /**
     * Asset folder listings, read once and then reused. filterAssets is not filled by any method
     * here.
     */
    private static List<String> filterAssets = null;
    private static List<String> particleAssets = null;
    private static List<String> fontAssets = null;
    private static List<String> graffitiAssets = null;

    public static void initDirs(Context context) {
        candySelfieDir = context.getFilesDir().getAbsolutePath() + File.separator + ".CandySelfie" + File.separator;
        makeupDir = context.getFilesDir().getAbsolutePath() + File.separator + "makeup_v2" + File.separator;
        collageDir = context.getFilesDir().getAbsolutePath() + File.separator + "new_collage_list" + File.separator;
        filterDir = context.getFilesDir().getAbsolutePath() + File.separator + "filters" + File.separator;
        particleDir = context.getFilesDir().getAbsolutePath() + File.separator + "particle" + File.separator;
        fontDir = context.getFilesDir().getAbsolutePath() + File.separator + "font" + File.separator;
        graffitiDir = context.getFilesDir().getAbsolutePath() + File.separator + "graffiti" + File.separator;
    }

    public static String getLocalPath(ResourceInfo info) {
        String path = "";
        // An unknown category yields the empty string. Category 7 also prefixes the name with
        // "stamp_".
        switch (info.getCategory()) {
        case 4: {
            path = filterDir + info.getResourceName();
        }
        break;
        case 7: {
            path = candySelfieDir + "stamp_" + info.getResourceName();
        }
        break;
        case 9: {
            path = collageDir + info.getResourceName();
        }
        break;
        case 16: {
            path = makeupDir + info.getResourceName();
        }
        break;
        case 14: {
            path = graffitiDir + info.getResourceName();
        }
        break;
        case 17: {
            path = particleDir + info.getResourceName();
        }
        break;
        case 12: {
            path = fontDir + info.getResourceName();
        }
        break;
        default:
        }
        return path;
    }

    public static String getAssetPath(ResourceInfo info) {
        String path = "";
        // Categories 14, 17 and 12 are keyed by getEventname, and the others by getResourceName.
        // Asset paths are relative, with no leading separator; on Android, category 4 with the
        // name abc gives filters/abc. Unknown categories return "".
        switch (info.getCategory()) {
        case 4: {
            path = "filters" + File.separator + info.getResourceName();
        }
        break;

        case 7: {
            path = "stamps" + File.separator + info.getResourceName();
        }
        break;

        case 9: {
            path = "collage" + File.separator + info.getResourceName();
        }
        break;

        case 16: {
            path = "makeup_v2" + File.separator + info.getResourceName();
        }
        break;
        case 14: {
            path = "graffiti" + File.separator + info.getEventname();
        }
        break;
        case 17: {
            path = "particle" + File.separator + info.getEventname();
        }
        break;
        case 12: {
            path = "font" + File.separator + info.getEventname();
        }
        break;

        default:
        }
        return path;
    }

    public static boolean isBuiltIn(Context context, ResourceInfo info) {
        // Each category checked here returns from its own block. If listing the assets throws,
        // control falls through to the final line, which returns false because the category is not
        // 4.
        if (info.getCategory() == 17) {
            try {
                if (particleAssets == null) {
                    // Cached after the first successful listing. Assets added later are not seen,
                    // and the static cache is not synchronized.
                    particleAssets = Arrays.asList(context.getAssets().list("particle"));
                }
                return particleAssets.contains(info.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (info.getCategory() == 12) {
            try {
                if (fontAssets == null) {
                    fontAssets = Arrays.asList(context.getAssets().list("font"));
                }
                return fontAssets.contains(info.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (info.getCategory() == 14) {
            try {
                if (graffitiAssets == null) {
                    graffitiAssets = Arrays.asList(context.getAssets().list("graffiti"));
                }
                return graffitiAssets.contains(info.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Category 4 counts as built in when FilterFactory recognizes its name. Every other
        // category is false.
        return info.getCategory() == 4 && FilterFactory.isTagName(info.getResourceName());
    }

}
